/*
 * Each test builds DiceExpression objects directly, asserts validity before rolling, and then
 * checks totals that one-sided or two-sided dice fix, or ranges where they cannot. Random cases
 * use many dice or many repeats, so both faces turn up with near certainty. The checks on invalid
 * input and descriptions need no roll.
 */
package com.zensatia.critdice;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The roll engine's rules. Expressions on two-sided dice make most outcomes certain.
 */
@RunWith(RobolectricTestRunner.class)
public class DiceEngineTest {
    @Before
    public void startApp() {
        TestApp.start();
    }

    /**
     * The expression is the failure message, so a rejected input names itself.
     */
    private static int roll(String expression) {
        DiceExpression dice = new DiceExpression(expression);
        assertTrue(expression, dice.isValid());
        return dice.buildResult().getTotal();
    }

    @Test
    public void addsAndSubtractsTerms() {
        assertEquals(7, roll("10-5+2"));
        // Four d1 always total 4, so 4 - 7 gives -3.
        assertEquals(-3, roll("4d1-7"));
        int total = roll("2d6+3");
        assertTrue(total >= 5 && total <= 15);
    }

    @Test
    public void keepsAndDropsHighestAndLowest() {
        // A hundred two-sided dice show both faces.
        assertEquals(2, roll("100d2h"));
        assertEquals(1, roll("100d2l"));
        // Lower-case h and l keep while upper-case H and L drop: H99 drops the 99 highest and
        // leaves one 1, and L99 drops the 99 lowest and leaves one 2.
        assertEquals(1, roll("100d2H99"));
        assertEquals(2, roll("100d2L99"));
        // h3 keeps three twos, giving 6.
        assertEquals(6, roll("100d2h3"));
    }

    @Test
    public void rerollsMatchingFaces() {
        // r1 and r≤1 reroll until no 1 is left, so five dice end as twos (10); r≥2 leaves five
        // ones (5).
        assertEquals(10, roll("5d2r1"));
        assertEquals(10, roll("5d2r≤1"));
        assertEquals(5, roll("5d2r≥2"));
        // Reroll once: a die that shows 1 is rolled a second time and that roll stands.
        int total = roll("50d2o1");
        // A total above 50 needs at least one 2 among fifty dice, and 100 is the most fifty d2 can
        // give.
        assertTrue(total > 50 && total <= 100);
    }

    @Test
    public void explodesCompoundsAndPenetrates() {
        boolean penetratedToEven = false;
        for (int i = 0; i < 200; i++) {
            // Exploding and compounding add 2s until a 1 ends the chain: the sum is odd.
            assertEquals(1, roll("d2!") % 2);
            assertEquals(1, roll("d2!!") % 2);
            // Penetrating takes one off each further roll, so an even sum can come.
            int penetrated = roll("d2!p");
            assertTrue(penetrated >= 1);
            penetratedToEven |= penetrated % 2 == 0;
        }
        assertTrue(penetratedToEven);
        // ≥5 explodes on a 5 or a 6, not only on the top face.
        assertTrue(roll("d6!≥5") >= 1);
    }

    @Test
    public void countsSuccessesAndFailures() {
        // ≥1 counts every die as a success, and ≥7 counts none.
        assertEquals(5, roll("5d6≥1"));
        assertEquals(0, roll("5d6≥7"));
        assertEquals(5, roll("5d6≤6"));
        // f≤6 makes every die a failure as well, so 0 successes minus 5 failures gives -5.
        assertEquals(-5, roll("5d6≥7f≤6"));
        int net = roll("20d6≥4f1");
        // Successes minus failures over 20 dice cannot go past 20 either way.
        assertTrue(net >= -20 && net <= 20);
    }

    @Test
    public void rejectsInvalidInput() {
        // Rerolling every face of a d6 would never end, so the expression is rejected.
        DiceExpression endless = new DiceExpression("d6r≤6");
        assertFalse(endless.isValid());
        assertEquals("Invalid input", endless.getDescription());
        // Exploding on every face would never stop either.
        assertFalse(new DiceExpression("d6!≥1").isValid());
        // 999 dice is the most accepted, and 1000 is refused.
        assertFalse(new DiceExpression("1000d6").isValid());
        assertFalse(new DiceExpression("d6+").isValid());
        assertTrue(new DiceExpression("999d6").isValid());
    }

    @Test
    public void describesModifiers() {
        // One die reads "a d20", and several read "2 d6's".
        assertEquals("Roll a d20 plus 2 d6's.", new DiceExpression("d20+2d6").getDescription());
        assertEquals("Roll 4 d6's (keep the 3 highest rolls).", new DiceExpression("4d6h3").getDescription());
        assertEquals("Roll 5 d10's (count one success for each roll of 8 or higher and one failure for each roll of 1).",
                new DiceExpression("5d10≥8f1").getDescription());
        assertEquals("Roll a d6 (explode every time a 6 is rolled).", new DiceExpression("d6!").getDescription());
    }

    @Test
    public void tellsModifiersAndDieColours() {
        // A drop modifier and a nonstandard die such as d7 both count as modifiers; standard dice
        // joined by a plus do not.
        assertTrue(new DiceExpression("4d6L").hasModifier());
        assertTrue(new DiceExpression("d7").hasModifier());
        assertFalse(new DiceExpression("2d6+d20").hasModifier());
        // Colour follows the die: d20 is blue, dF brown, and d7 takes the grey of
        // CommandType.None.
        assertEquals(R.color.blue, new DiceExpression("d20+3").getDieColor());
        assertEquals(R.color.brown, new DiceExpression("4dF").getDieColor());
        assertEquals(R.color.grey, new DiceExpression("d7").getDieColor());
    }
}
