/*
 * Shows one recipe list row and fills it from an ItemRecipes item. The layout variant and the
 * big-image flag are fixed at construction from Data.isBigImages. setRecipesData stores the item
 * and position and rebinds at once; an item whose id is -1 shows only a progress spinner. For real
 * items it fills text, date, statistics and a Glide-loaded photo, then sizes the preview either
 * from a line count cached through the listener or by measuring after layout and storing the
 * result there.
 */
package com.veldavo.povarenok.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.veldavo.povarenok.R;
import com.veldavo.povarenok.data.ItemRecipes;
import com.veldavo.povarenok.listener.OnRecipeViewEventsListener;
import com.veldavo.povarenok.util.Data;

import java.text.SimpleDateFormat;

public class ARecipeView extends RelativeLayout {

	private SimpleDateFormat outputDateFormat;
	private SimpleDateFormat outputTimeFormat;
	private ProgressBar progressBar;
	private View photoContainer, statisticsView;
	private ImageView photo;
	private TextView title, date, preview, author, comment, like, score;
	private RelativeLayout mainContent;
	private RelativeLayout textContainer;
	private int position;
	private ItemRecipes recipesData;
	private boolean isBigImages;
	private OnRecipeViewEventsListener onRecipeViewEventsListener;

	public ARecipeView(Context context) {
		super(context);
		init();
	}

	public ARecipeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ARecipeView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	/**
	 * The layout is picked once here, so changing Data.isBigImages later does not affect views
	 * already created.
	 */
	private void init() {
		inflate(getContext(),
				Data.isBigImages() ? R.layout.item_main_list_big_image
						: R.layout.item_main_list, this);

		// Both formats use the default locale; the date pattern prints the full month name.
		outputDateFormat = new SimpleDateFormat("dd MMMM yyyy");
		outputTimeFormat = new SimpleDateFormat("HH:mm");
		isBigImages = Data.isBigImages();
		title = (TextView) findViewById(R.id.item_main_title_text);
		date = (TextView) findViewById(R.id.item_main_date_text);
		preview = (TextView) findViewById(R.id.item_main_preview_text);
		author = (TextView) findViewById(R.id.item_main_author_text);
		comment = (TextView) findViewById(R.id.item_main_comment_text);
		like = (TextView) findViewById(R.id.item_main_like_text);
		score = (TextView) findViewById(R.id.item_main_score_text);
		photo = (ImageView) findViewById(R.id.item_main_photo_image);
		photoContainer = findViewById(R.id.item_main_photo_container);
		textContainer = (RelativeLayout) findViewById(R.id.item_main_content_text_area);
		mainContent = (RelativeLayout) findViewById(R.id.item_main_content);
		progressBar = (ProgressBar) findViewById(R.id.item_main_progressbar);
		statisticsView = findViewById(R.id.item_main_statistics);
	}

	public void setRecipesData(ItemRecipes recipesData, int position) {
		this.recipesData = recipesData;
		this.position = position;

		showData();
	}

	@SuppressLint("SetTextI18n")
	private void showData() {
		if (recipesData != null) {
			// An id of -1 marks a loading row: the content is hidden and the spinner shown, and
			// the text views keep whatever they held before.
			if (recipesData.id == -1) {
				mainContent.setVisibility(View.GONE);
				progressBar.setVisibility(View.VISIBLE);
			} else {
				mainContent.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
				title.setText(recipesData.title);

				try {
					// Items dated today show only the time, others the full date; an exception
					// here, such as from a null date, is printed and leaves the previous date
					// text.
					if (DateUtils.isToday(recipesData.date.getTime())) {
						date.setText(outputTimeFormat
								.format(recipesData.date));
					} else {
						date.setText(outputDateFormat.format(recipesData.date));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				preview.setText(recipesData.preview);
				author.setText(recipesData.author);

				if (recipesData.author.isEmpty()) {
					author.setVisibility(View.GONE);
				} else {
					author.setVisibility(View.VISIBLE);
				}

				try {
					// Saved recipes hide the comment, like and score block.
					if (recipesData.isSaved) {
						statisticsView.setVisibility(View.GONE);
					} else {
						statisticsView.setVisibility(View.VISIBLE);

						// The plural form is chosen by the comment count, and the same count fills
						// the format argument.
						comment.setText(getResources().getQuantityString(
								R.plurals.comments, recipesData.comment,
								recipesData.comment));
						like.setText(String.valueOf(recipesData.like));
						score.setText("+" + recipesData.score);
					}

					if (recipesData.photoPath.isEmpty()) {
						photoContainer.setVisibility(View.GONE);
					} else {
						photoContainer.setVisibility(View.VISIBLE);

						// Without a listener the row is treated as a saved recipe, which forces
						// the small photo path.
						boolean isSavedRecipe = onRecipeViewEventsListener == null
								|| onRecipeViewEventsListener.isSavedRecipe();

						// The big photo is used only when the big-image layout is active and the
						// recipe is not saved.
						String thumbnail = isBigImages && !isSavedRecipe ? recipesData.bigPhotoPath
								: recipesData.photoPath;

						Glide.with(getContext())
								.load(thumbnail)
								.placeholder(R.drawable.ic_loading)
								.listener(
										new RequestListener<String, GlideDrawable>() {

											@Override
											public boolean onException(
													Exception e, String model,
													Target<GlideDrawable> target,
													boolean isFirstResource) {
												// On a failed load the photo area is hidden;
												// returning false lets Glide go on with its default
												// handling of the target.
												photoContainer
														.setVisibility(View.GONE);
												return false;
											}

											@Override
											public boolean onResourceReady(
													GlideDrawable resource,
													String model,
													Target<GlideDrawable> target,
													boolean isFromMemoryCache,
													boolean isFirstResource) {
												photoContainer
														.setVisibility(View.VISIBLE);
												return false;
											}
										}).into(photo);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// A null count means no line count has been stored for this position yet.
				Integer lines = onRecipeViewEventsListener == null ? null
						: onRecipeViewEventsListener
								.getItemsLinesCount().get(position);

				if (lines == null) {
					// A large line limit inside a fixed-height container from resources lets the
					// preview fill that height, so setLinesCount can measure how many lines fit.
					preview.setLines(100);
					ViewGroup.LayoutParams lp = textContainer
							.getLayoutParams();
					lp.height = (int) getResources().getDimension(
							R.dimen.item_main_text_height);
					textContainer.setLayoutParams(lp);

					setLinesCount(preview, position, textContainer);
				} else {
					// A stored count is applied directly and the container wraps it, so no
					// measurement is needed.
					preview.setLines(lines);
					ViewGroup.LayoutParams lp = textContainer
							.getLayoutParams();
					lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
					textContainer.setLayoutParams(lp);
				}
			}
		}
	}

	// After layout, counts how many lines fit into the fixed-height container,
	// stores that count for the position and lets the container wrap its content.
	private void setLinesCount(final TextView textView, final int position,
			final View view) {
		ViewTreeObserver vto = textView.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressLint("NewApi")
			@Override
			public void onGlobalLayout() {
				ViewTreeObserver obs = textView.getViewTreeObserver();

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					// Removing the listener first makes the measurement run once per binding; the
					// removal method was renamed in API 16.
					obs.removeOnGlobalLayoutListener(this);
				} else {
					obs.removeGlobalOnLayoutListener(this);
				}

				// Lines that fit minus one, never below 0; e.g. height 100 and line height 20 give
				// 5, then 4.
				int lines = textView.getHeight() / textView.getLineHeight();
				if (--lines < 0) {
					lines = 0;
				}

				// When the text is longer than what fits, the fitted count is stored; otherwise
				// the text's own line count is stored and used, e.g. 3 lines against room for 4
				// stores 3.
				if (lines < textView.getLineCount()) {
					if (onRecipeViewEventsListener != null) {
						onRecipeViewEventsListener.putItemsLinesCount(position,
								lines);
					}
				} else {
					if (onRecipeViewEventsListener != null) {
						onRecipeViewEventsListener.putItemsLinesCount(position,
								textView.getLineCount());
					}
					lines = textView.getLineCount();
				}

				// Once the line count is fixed the container switches to wrap content, so its
				// height follows those lines instead of the fixed height.
				textView.setLines(lines);
				ViewGroup.LayoutParams lp = view.getLayoutParams();
				lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				view.setLayoutParams(lp);
			}
		});
	}

	/**
	 * The listener is read during binding, so it must be set before setRecipesData for the saved
	 * state and line-count cache to apply.
	 */
	public void setOnRecipeViewEventsListener(
			OnRecipeViewEventsListener onRecipeViewEventsListener) {
		this.onRecipeViewEventsListener = onRecipeViewEventsListener;
	}
}
