/*
 * Three constants, with no fields or methods.
 */
package com.zensatia.critdice;

/**
 * How a rolled value is compared with a target: exactly, at most, or at least.
 */
public enum ComparisonOperatorType {
    Equal,
    LessThanOrEqual,
    GreaterThanOrEqual
}
