/*
 * Drives a two-step login-and-like flow through PMiPSP as a small state machine. The constructor
 * either finishes at once when the player is signed in and has liked, or lists the two steps and
 * starts in state 0. tick moves 0 or 1 on to login (1), like (2) or done (3), and moves 3 on to 4,
 * while computeFocus polls PMiPSP in states 1 and 2. enterState marks a step's list line when
 * leaving it and starts the next step's call.
 */
package xlarge.dk.progressivemedia.skeleton.dialogs;

import xlarge.dk.progressivemedia.gfx.Font;
import xlarge.dk.progressivemedia.gfx.Graphics;
import xlarge.dk.progressivemedia.gfx.TextureManager;
import xlarge.dk.progressivemedia.skeleton.GameMain;
import xlarge.dk.progressivemedia.skeleton.ipsp.PMiPSP;
import xlarge.dk.progressivemedia.skeleton.widget.ListWidget;
import xlarge.dk.progressivemedia.skeleton.widget.TextWidget;
import xlarge.dk.progressivemedia.skeleton.widget.Widget;
import xlarge.dk.progressivemedia.util.StringTable;

/**
 * Facebook Dialog. Used to show the facebook dialog.
 *
 */
public final class FacebookLikeDialog extends Widget{

	/**
	 * anim and aniCount are static, so every instance shares one spinner frame.
	 */
	private static int anim=0;
	private static int aniCount=0;
	public int state=0;

	private TextWidget loginButton;
	private ListWidget items;

	public FacebookLikeDialog(){

		// On this path items stays null. enterState reads items only when leaving state 1 or 2,
		// and this path never enters either.
		if(PMiPSP.isSignedInToFacebook() && PMiPSP.hasLikedThemePark(0)){

			this.loginButton=new TextWidget(8,this.getHeight()-Font.ascent[0],this.getWidth(),Font.ascent[0],0,"",0);
			enterState(3);
			super.configure(StringTable.getString(720907), StringTable.getString(720903), null, -1, 0, false, -1, false);
			PMiPSP.PermanantlyDisableFBLikeDialog();
		}else{

			super.configure(StringTable.getString(720906), StringTable.getString(720903), this, 36, 0, false,-1, false);
			items=new ListWidget(0,0,Graphics.designWidth,Graphics.designHeight, 16,this.firstItemValue());

			if(PMiPSP.isSignedInToFacebook())items.addItem(StringTable.getString(720908)+" "+StringTable.getString(720910),false);
			else items.addItem(StringTable.getString(720908),false);

			if(PMiPSP.isSignedInToFacebook() && PMiPSP.hasLikedThemePark(0))
				items.addItem(StringTable.getString(720909)+" "+StringTable.getString(720910),false);
			else items.addItem(StringTable.getString(720909),false);

			bodyPanel.addChild(items, false);

			leftIcon.setNormalImage(233);
			this.loginButton=new TextWidget(8,this.getHeight()-Font.ascent[0],this.getWidth(),Font.ascent[0],0,"",0);
			addChild(loginButton);
			enterState(0);
		}

	}

	private void enterState(int newState){

		switch(state){
		case 1:
			items.getItem(0).text=StringTable.getString(720908)+" "+StringTable.getString(720910);
			break;
		case 2:
			items.getItem(1).text=StringTable.getString(720909)+" "+StringTable.getString(720910);
			break;
		}

		state=newState;
		switch(state){
		case 1:
			PMiPSP.fbLogin();
			loginButton.setText(StringTable.getString(720911));
			break;
		case 2:
			loginButton.setText(StringTable.getString(720912));
			PMiPSP.likeThemePark();
			break;
		case 3:
			this.loginButton.setText("");
			PMiPSP.PermanantlyDisableFBLikeDialog();
			break;
		}
	}

	@Override
	public final int computeFocus() {
		int ret=super.computeFocus();
		// A base result of 1 is reported as 0, and state 4 always reports 2 in place of the base
		// result.
		if (ret==1) ret=0;

		switch(state){
		case 1:
			if(PMiPSP.isSignedInToFacebook()){
				if(PMiPSP.hasLikedThemePark(5000)){
					enterState(3);
				}else enterState(2);
			}
			break;
		case 2:
			if(PMiPSP.hasLikedThemePark(5000)){
				enterState(3);
			}
			break;
		case 4:
			return 2;
		}

		return ret;
	}

	@Override
	public final void renderTree() {
		super.renderTree();
		// No spinner is drawn in states 0 and 3.
		if(state==0 || state==3) return;
		aniCount+=GameMain.frameDelta;
		// Frames advance once per 100 units of frameDelta and wrap after 8. For example, aniCount
		// 95 plus a delta of 30 gives 125, so anim steps once and 25 carries over.
		if(aniCount>100){
			anim++;
			if(anim>=8) anim=0;
			aniCount-=100;
		}

		TextureManager.draw(anim+1243, getAbsoluteX()+getWidth()-31-8, getAbsoluteY()+getHeight()-31-8);

	}

	public final void tick(){

		switch(this.state){
			case 0:case 1:
				if(PMiPSP.isSignedInToFacebook()){
					if(PMiPSP.hasLikedThemePark(0)){
						enterState(3);
					}else enterState(2);
				}
				else enterState(1);
				break;
			case 3:
				enterState(4);
				break;
		}

	}

	@Override
	public final void layout(){

		super.layout();
		// In state 3 the login button is left unplaced and the height is not grown.
		if(state==3) return;
		loginButton.setX(this.bodyPanel.getLeft());
		loginButton.setY(this.bodyPanel.getBottom()+8);
		loginButton.setWidth(this.bodyPanel.getWidth()-16);
		this.setHeight(this.getHeight()+loginButton.getHeight());

	}

}
