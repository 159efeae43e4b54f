/*
 * Builds a scrolling credits text. reset fills a static list of grouped entries and copies them
 * into a text pane inside an animated frame in the scroll area. While the screen is in state 2,
 * each poll sets the shared scroll values. The action zeros those values and switches to panel 12.
 * release empties and drops the list before the base release.
 */
package large.dk.progressivemedia.skeleton.menu;

import large.dk.progressivemedia.scene.ObjectList;
import large.dk.progressivemedia.util.StringTable;
import large.dk.progressivemedia.skeleton.button.AnimatedWidget;
import large.dk.progressivemedia.skeleton.button.MenuLayout;
import large.dk.progressivemedia.skeleton.button.TextPane;
import large.dk.progressivemedia.skeleton.dialog.GameScreen;
import large.dk.progressivemedia.skeleton.leaderboard.ChoiceItem;

public final class CreditsScreen extends TextDialog {
	/**
	 * Static, so it is shared by all instances; it is rebuilt on every reset and set to null on
	 * release.
	 */
	private static ObjectList creditsList;
	
	@Override
	public final void reset() {
		super.show(StringTable.getString(1835041));
		
		creditsList = new ObjectList();
		// Id 6 entries open each group with a group title, mostly taken from the string table, and
		// id 11 entries follow it. An empty id-11 entry ends every group but the last. The id is
		// passed on to TextPane.addText as given.
		creditsList.push(new ChoiceItem(6, StringTable.getString(2490368)));
		creditsList.push(new ChoiceItem(11, "Alan Reed"));
		creditsList.push(new ChoiceItem(11, ""));
		creditsList.push(new ChoiceItem(6, StringTable.getString(2490369)));
		creditsList.push(new ChoiceItem(11, "Ben Carter"));
		creditsList.push(new ChoiceItem(11, "Chris Dale"));
		creditsList.push(new ChoiceItem(11, "Dan Ellis"));
		creditsList.push(new ChoiceItem(11, ""));
		creditsList.push(new ChoiceItem(6, StringTable.getString(2490370)));
		creditsList.push(new ChoiceItem(11, "Evan Frost"));
		creditsList.push(new ChoiceItem(11, ""));
		creditsList.push(new ChoiceItem(6, StringTable.getString(2490371)));
		creditsList.push(new ChoiceItem(11, "Finn Grant"));
		creditsList.push(new ChoiceItem(11, ""));
		creditsList.push(new ChoiceItem(6, StringTable.getString(2490372)));
		creditsList.push(new ChoiceItem(11, "Gus T Hale"));
		creditsList.push(new ChoiceItem(11, "Hugo Irwin"));
		creditsList.push(new ChoiceItem(11, "Ivan Jay Kerr"));
		creditsList.push(new ChoiceItem(11, ""));
		creditsList.push(new ChoiceItem(6, StringTable.getString(2490373)));
		creditsList.push(new ChoiceItem(11, "Jon Lowe"));
		creditsList.push(new ChoiceItem(11, ""));
		creditsList.push(new ChoiceItem(6, "Example Studio"));
		creditsList.push(new ChoiceItem(11, "Karl Mason"));
		creditsList.push(new ChoiceItem(11, "Leo Nash"));
		creditsList.push(new ChoiceItem(11, "Max Quinn"));

		// The frame is inset 6 px on each side of the scroll area, and the text pane is inset
		// another 6 px inside the frame.
		AnimatedWidget animatedWidget = new AnimatedWidget(false, MenuLayout.buttonPressFrames, 0xFF, 6/*marginH*/, 6/*marginV*/, scrollArea.getWidth()-(6*2)/*popupWidth*/, scrollArea.getHeight()-(6*2)/*popupHeight*/);
		scrollArea.addChild(animatedWidget);

		TextPane textPane = new TextPane(6, 6, animatedWidget.getWidth()-(6*2), animatedWidget.getHeight()-(6*2));
		textPane.setPaddingY(60);
		
		ChoiceItem choiceItem;
		int i;
		for(i=0; i<creditsList.size(); i++) {
			choiceItem = (ChoiceItem)creditsList.get(i);
			// The last argument is true only for the final entry, i=25 of the 26 pushed.
			textPane.addText(choiceItem.label, choiceItem.id, true, (i == creditsList.size()-1));
		}
		
		animatedWidget.addChild(textPane);
	}
	
	@Override
	public final void release() {
		// The null check lets release run before any reset, or run twice.
		if(creditsList != null) {
			creditsList.clear();
			creditsList = null;
		}
		
		super.release();
	}
	
	@Override
	public final int pollAction() {
		int pollAction = super.pollAction();

		switch(state) {
		case 2:
			// This repeats on every poll in state 2, and onAction sets both values back to zero
			// when leaving.
			GameScreen.setScrollValues(5.0f, 2.0f);
			break;
		}
		
		return pollAction;
	}
	
	@Override
	public final void onAction() {
		GameScreen.switchPanel(12, 2);
		GameScreen.setScrollValues(0.0f, 0.0f);
	}
}
