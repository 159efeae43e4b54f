/*
 * Builds a confirmation dialog with one or two buttons. Both constructors record the error fields
 * and hand off to setupButtons, which chooses the configure arguments and styles the buttons.
 * layout then grows and widens the dialog, pins the buttons to its bottom and centres it.
 */
package xlarge.dk.progressivemedia.skeleton.dialogs;

import xlarge.dk.progressivemedia.skeleton.widget.Widget;

public final class ConfirmDialog extends Widget {

	public String secondaryText;
	public int errorCode;
	public int errorType;

	public ConfirmDialog(String str, String block1, String right, int icon, String left, int block2) {

		// secondaryText is null here, so setupButtons always gets a null second text from this
		// constructor.
		this.secondaryText=null;
		this.errorCode = block2;
		this.errorType = icon;
		setupButtons(str, block1, secondaryText, right, icon, left, block2);

	}

	public ConfirmDialog(String str, String block1, String second, String right, String left) {

			this.secondaryText=second;
			this.errorCode = -1;
			this.errorType = -1;
			setupButtons(str, block1, second, right, -1, left, -1);

	}

	private void setupButtons(String str, String block1, String second,	String right, int icon, String left, int block2) {

		// The second text matters only when block2 and icon are both -1: with it configure gets
		// 49, and without it -1. Otherwise block2 and icon pass through as given.
		if(block2==-1 && icon==-1){
			if(second!=null)
				super.configure(block1, str, this, 49, 50, false, -1, true);
			else super.configure(block1, str, this, -1, 50, false, -1, true);

		}else super.configure(block1, str, this, block2, icon, false, -1, true);

		// leftIcon is null for a one-button dialog. The lone right button then uses image 201
		// and is centred in layout.
		if (leftIcon!=null){

	    	leftIcon.setIdleImage (202);
	    	leftIcon.setHeldImage (202);
	    	leftIcon.setLabel     (left);
	    	leftIcon.setNormalImage(-1);
	    	leftIcon.setFontId    (12);

	    	rightIcon.setIdleImage (202);
	    	rightIcon.setHeldImage (202);
	    	rightIcon.setLabel     (right);
	    	rightIcon.setNormalImage(-1);
	    	rightIcon.setFontId    (12);

		}else{

	    	rightIcon.setIdleImage (201);
	    	rightIcon.setHeldImage (201);
	    	rightIcon.setLabel     (right);
	    	rightIcon.setNormalImage(-1);
	    	rightIcon.setFontId    (12);

    	}

	}

	@Override
	public final void layout(){

		super.layout();

		// Adds 75 + 16 = 91 to the height that super.layout computed, leaving room for the button
		// row.
		this.setHeight(this.getHeight()+75+16);

		if(leftIcon!=null){
			this.setWidth(732);
			// Both buttons sit 45 above the bottom, and the left one lands at 732 - 175 - 16 =
			// 541.
			rightIcon.setPositionRaw(183, this.getHeight()-(37+8));
			leftIcon.setPositionRaw(this.getWidth()-175-16, this.getHeight()-(37+8));
		}else{

			this.setWidth(542);

			// A lone button is placed at 542 >> 1 = 271, the dialog's middle.
			rightIcon.setPositionRaw(this.getWidth()>>1, this.getHeight()-(37+8));

		}

		// The body is the dialog's width less 64.
		this.bodyPanel.setWidth(this.getWidth()-64);
		this.centerInScreen();

	}

}
