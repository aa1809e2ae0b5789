/*
 * An Android Path that also records each moveTo and lineTo in an SPathObject, so the shape can be
 * rebuilt from stored points. The byte-array constructor parses JSON points and stores the view
 * and origin sizes. It then replays the actions through the superclass, which draws them without
 * recording them twice. rewind and reset clear both the Path and the record, keeping the two in
 * step.
 */
package com.ixlalor.android.pageshare.reader.entity;

import android.graphics.Path;

public class ScaledPath extends Path {
	private SPathObject pathObject;

	public ScaledPath()
	{
		pathObject = new SPathObject();
	}
	
	public ScaledPath(byte[] data, int width, int height, int originHeight, int originWidth)
	{
		// The origin sizes must be stored before replayActions, because the scale is computed from
		// them.
		pathObject = buildPathObject(data, width, height, 0, 0);
		pathObject.originHeight = originHeight;
		pathObject.originWidth = originWidth;
		replayActions(0,0);
	}
	
	SPathObject buildPathObject(byte[] data, int width, int height, int xOffset, int yOffset)
	{
		SPathObject po = new SPathObject();
		po = po.parse(data, width, height, xOffset, yOffset);
		po.viewWidth = width;
		po.viewHeight = height;
		
		return po;
    }
	
	@Override
    public void moveTo(float x, float y)
    {
		// Each point is recorded unscaled before it is drawn.
		this.pathObject.addAction(this.pathObject.new ActionMove(x, y));
        super.moveTo(x, y);
    }

    @Override
    public void lineTo(float x, float y)
    {
    	this.pathObject.addAction(this.pathObject.new ActionLine(x, y));
        super.lineTo(x, y);
    }
    
    @Override
    public void rewind(){
    	super.rewind();
    	this.pathObject.clear();
    }
    
    @Override
    public void reset(){
    	super.reset();
    	this.pathObject.clear();
    }
    
    private void replayActions(int xOffset, int yOffset)
    {
    	float scale = 1.0f;
    	// With an origin of 1000 wide and 2000 high in a 500x500 view, 0.5 > 1.0 is false, so the
    	// scale is 500/2000 = 0.25, and each point is then shifted by the offsets.
    	if(pathObject.originWidth != -1 && pathObject.originHeight != -1)
    	{
    		if(pathObject.originWidth / (float)pathObject.originHeight > pathObject.viewHeight/(float)pathObject.viewWidth)
    			scale = pathObject.viewHeight/(float)pathObject.originWidth;
    		else
    			scale = pathObject.viewWidth/(float)pathObject.originHeight;
    	}
    	
    	// Calling super skips this class's overrides, so replayed points draw but are not appended
    	// to the list being iterated.
    	for(SPathObject.PathAction action : this.pathObject.getActions()){
    		if(action.getType().equals(SPathObject.PathAction.PathActionType.MOVE_TO))
    			super.moveTo(action.getX() * scale + xOffset   , action.getY() * scale + yOffset);
    		else if(action.getType().equals(SPathObject.PathAction.PathActionType.LINE_TO))
    			super.lineTo(action.getX() * scale + xOffset, action.getY() * scale + yOffset);
    	}
    }
    
}
