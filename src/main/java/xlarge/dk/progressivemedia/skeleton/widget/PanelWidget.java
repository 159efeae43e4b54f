/*
 * Full-screen or sized Node that starts hidden. While hidden it draws nothing, and its focus query
 * returns 0xFFFFFE without consulting the parent class.
 */
package xlarge.dk.progressivemedia.skeleton.widget;

import xlarge.dk.progressivemedia.gfx.Graphics;

public final class PanelWidget extends Node 
{

	
	public PanelWidget() 
	{
		super(0, 0, Graphics.designWidth, Graphics.designHeight);
		
		visible = false;
	}

	
	public PanelWidget(int dx, int dy, int width, int height) 
	{
		super(8, dy, width, height);
		
		visible = false;
	}
    
    
	@Override
	public final int computeFocus() 
	{
        return !visible ? 0xFFFFFE : super.computeFocus();
	}
	
    
	@Override
	public final void renderTree() 
	{
		if(visible) 
		{
	        super.renderTree();
	    }
	}
	
	
}
