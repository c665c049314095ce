/*
 * Builds a composite view by inflating rt_frame_layout into this RelativeLayout and keeping
 * handles to its root layout, message text, trainer image and logo. Every constructor runs
 * initViews, which hides the message, image and logo, so callers must show the parts they need.
 * showPersonalTrainer and showFidalTrainer apply two fixed presets of colours and logo; neither
 * one changes whether the trainer image is visible.
 */
package com.aldano.everywhererun.remotetrainer.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.aldano.everywhererun.R;

public class RemoteTrainerFrame extends RelativeLayout {
	private RelativeLayout rootLayout;
	private TextView trainerMessage;
	private ImageView personalTrainerImage;
	private ImageView fidalLogo;
	/**
	 * Kept from initViews so that colour resource ids can be resolved later through ContextCompat.
	 */
	private Context context;
	
	public RemoteTrainerFrame(Context context) {
		super(context);
		initViews(context);
	}
	
	public RemoteTrainerFrame(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}
	
	public RemoteTrainerFrame(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}
	
	/**
	 * The four-argument RelativeLayout constructor exists only from API 21, so this overload must
	 * only be called on those versions.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public RemoteTrainerFrame(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
		initViews(context);
	}
	
	private void initViews(Context context) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this as the parent attaches the layout's views as children. That must
		// happen before the findViewById calls below, or those lookups return null.
		inflater.inflate(R.layout.rt_frame_layout, this);
		
		this.context = context;
		
		rootLayout = findViewById(R.id.rootLayout);
		
		trainerMessage = findViewById(R.id.tvTrainerMsg);
		setTrainerMessageVisible(false);
		
		personalTrainerImage = findViewById(R.id.imgPersonalTrainer);
		setPersonalTrainerVisible(false);
		
		fidalLogo = findViewById(R.id.imgFidalLogo);
		setFidalLogoVisible(false);
		
	}
	
	public void setTrainerMessage(String message) {
		this.trainerMessage.setText(message);
	}
	
	public void setPersonalTrainerImage(Bitmap bmImage) {
		this.personalTrainerImage.setImageBitmap(bmImage);
	}
	
	/**
	 * Expects a colour resource id such as R.color.white, not a packed ARGB value; the id is
	 * resolved against the stored context.
	 */
	public void setRootBackgroundColor(int colorId) {
		rootLayout.setBackgroundColor(ContextCompat.getColor(context, colorId));
	}
	
	public void setTrainerMessageColor(int colorId) { trainerMessage.setTextColor(ContextCompat.getColor(context, colorId)); }
	
	public void setPersonalTrainerVisible(boolean visible) {
		personalTrainerImage.setVisibility(toVisibility(visible));
	}
	
	public void setFidalLogoVisible(boolean visible) { fidalLogo.setVisibility(toVisibility(visible)); }
	
	public void setTrainerMessageVisible(boolean visible) {
		trainerMessage.setVisibility(toVisibility(visible));
	}
	
	public void showPersonalTrainer() {
		setRootBackgroundColor(R.color.white);
		setTrainerMessageColor(R.color.orange);
		setFidalLogoVisible(false);
		setTrainerMessageVisible(true);
	}
	
	public void showFidalTrainer() {
		setRootBackgroundColor(R.color.light_blue_trainer_fidal);
		setTrainerMessageColor(R.color.white);
		setFidalLogoVisible(true);
		setTrainerMessageVisible(true);
	}
	
	/**
	 * Hidden views get GONE, so they take no space in the layout, unlike INVISIBLE, which would
	 * leave a blank gap.
	 */
	protected int toVisibility(boolean isVisible) { return (isVisible) ? View.VISIBLE : View.GONE; }
}
