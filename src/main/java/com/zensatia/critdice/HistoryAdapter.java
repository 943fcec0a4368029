/*
 * Feeds roll history from the shared history data source into a RecyclerView. The adapter
 * registers itself as a listener on that source in its constructor, so removals and bulk changes
 * in the source are forwarded as item-removed or full-refresh notifications. Each row shows the
 * roll total on the result's color, a title and details that depend on whether the roll came from
 * a favorite, and a menu button tagged with its roll. Row taps and long presses are passed with
 * their layout position to an optional click listener.
 */
package com.zensatia.critdice;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.Locale;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.HistoryViewHolder> implements HistoryAdapterListener {

	private HistoryFragment fragment;
	private HistoryDataSource history;
	private Context context;
	/**
	 * Optional; when null, row clicks are ignored and long presses are not consumed.
	 */
	private HistoryItemListener clickListener;

	public HistoryAdapter(HistoryFragment fragment, Context context) {
		this.fragment = fragment;
		this.context = context;
		history = MainActivity.getHistoryDataSource();
		history.addListener(this);
	}

	@Override
	public HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View itemView = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.item_history, parent, false);

		HistoryViewHolder viewHolder = new HistoryViewHolder(itemView);
		ImageButton button = (ImageButton) itemView.findViewById(R.id.imageButtonHistoryMenu);
		// The fragment receives menu button clicks; the button's tag, set at bind time, tells it
		// which roll was pressed.
		button.setOnClickListener(fragment);

		return viewHolder;
	}

	@Override
	public void onBindViewHolder(HistoryViewHolder viewHolder, int position) {
		PreviousRoll item = history.getHistory().get(position);
		// Tagging the button with the roll lets a click handler recover the roll from the view
		// alone.
		viewHolder.menuButton.setTag(item);
		viewHolder.menuButton.setFocusable(false);
		viewHolder.menuButton.setFocusableInTouchMode(false);
		RollResult result = item.getResult();
		Favorite favorite = item.getFavorite();
		String resultString = String.format(Locale.US, "%d", result.getTotal());
		viewHolder.resultView.setText(resultString);
		viewHolder.resultView.setBackgroundColor(result.getColor());

		// Favorite rolls show "category - name" as the title and "input : result" as details;
		// other rolls use the input text as the title and the result text as details.
		if (favorite != null) {
			viewHolder.titleView.setText(favorite.getCategory() + " - " + favorite.getName());
			Spanned details = (Spanned) TextUtils.concat(result.getInputText(), " : ", result.getText());
			viewHolder.detailsView.setText(details);
		} else {
			viewHolder.titleView.setText(item.getResult().getInputText());
			viewHolder.detailsView.setText(result.getText());
		}
	}

	@Override
	public void onRollAdded(PreviousRoll roll) {
	}

	@Override
	public void onRollRemoved(int index) {
		notifyItemRemoved(index);
	}

	@Override
	public void onHistoryChanged() {
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		// Must stay in step with getHistory(), which onBindViewHolder indexes by position.
		return history.getSize();
	}

	public PreviousRoll getRoll(int index) {
		return history.getHistory().get(index);
	}

	public void setClickListener(HistoryItemListener listener) {
		clickListener = listener;
	}

	public class HistoryViewHolder extends RecyclerView.ViewHolder
			implements View.OnClickListener, View.OnLongClickListener {
		public ImageButton menuButton;
		public AutoResizeTextView resultView;
		public TextView titleView;
		public TextView detailsView;

		public HistoryViewHolder(View itemView) {
			super(itemView);
			resultView = (AutoResizeTextView) itemView.findViewById(R.id.textViewHistoryResult);
			titleView = (TextView) itemView.findViewById(R.id.textViewHistoryTitle);
			detailsView = (TextView) itemView.findViewById(R.id.textViewHistoryDetails);
			menuButton = (ImageButton) itemView.findViewById(R.id.imageButtonHistoryMenu);
			itemView.setOnClickListener(this);
			itemView.setOnLongClickListener(this);
		}

		@Override
		public void onClick(View v) {
			if (clickListener != null)
				clickListener.onItemClick(v, getLayoutPosition());
		}

		@Override
		public boolean onLongClick(View v) {
			// Returns true only when a listener handled the long press; otherwise the press is
			// left unconsumed.
			boolean result = false;
			if (clickListener != null) {
				clickListener.onItemLongClick(v, getLayoutPosition());
				result = true;
			}
			return result;
		}
	}
}
