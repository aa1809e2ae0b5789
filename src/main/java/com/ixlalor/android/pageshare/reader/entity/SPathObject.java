/*
 * Records a drawing path as an ordered list of move and line actions, plus size fields that
 * ScaledPath fills in and reads to rescale the points. parse reads JSON whose "paths" array holds
 * objects with a "path" array of x/y points. getActions returns a copy, so iterating it is
 * unaffected by later addAction or clear calls.
 */
package com.ixlalor.android.pageshare.reader.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public class SPathObject {
	
	private ArrayList<PathAction> actions = new ArrayList<PathAction>();
	
	int color = 16711680;
	int strokeWidth = 3;
	
	public static interface PathAction
	{
		public enum PathActionType{LINE_TO, MOVE_TO}
		
		PathActionType getType();
		float getX();
		float getY();
	
	}
	
	/**
	 * A value of -1 means the size is not set. ScaledPath keeps a scale of 1 while either origin
	 * size is -1.
	 */
	int originHeight = -1;
	int originWidth = -1;
	int viewWidth = -1;
	int viewHeight = -1;
	
	/**
	 * Builds and returns a new SPathObject rather than filling this one, and the size and offset
	 * arguments are not read. For example, {"paths":[{"path":[{"x":1,"y":2},{"x":3,"y":4}]}]}
	 * yields MOVE_TO(1,2) then LINE_TO(3,4). The first point of each path starts a new subpath. A
	 * missing key yields null and a NullPointerException, and a non-numeric coordinate throws
	 * NumberFormatException.
	 */
	SPathObject parse(byte[] data, int width, int height, int xOffset, int yOffset)
	{
		SPathObject po = new SPathObject();
		
		// new String(byte[]) decodes with the platform default charset.
		String jsonText = new String(data);
		JSONObject rootObject = (JSONObject)JSONValue.parse(jsonText);
		JSONArray paths = (JSONArray) rootObject.get("paths");
		for(int pathIndex = 0; pathIndex < paths.size(); pathIndex++)
		{
			JSONObject path = (JSONObject)paths.get(pathIndex);
			JSONArray lines = (JSONArray) path.get("path");
			for(int lineIndex = 0; lineIndex < lines.size(); lineIndex++)
			{
				JSONObject action = (JSONObject)lines.get(lineIndex);
				if(lineIndex == 0)
				{
					// Going through toString lets both JSON numbers and numeric strings parse.
					float x = Float.parseFloat(action.get("x").toString());
					float y = Float.parseFloat(action.get("y").toString());
					po.actions.add(new ActionMove(x,y));
				}
				else if(lineIndex > 0)
				{
					float x = Float.parseFloat(action.get("x").toString());
					float y = Float.parseFloat(action.get("y").toString());
					po.actions.add(new ActionLine(x,y));
				}
			}
		}
		return po;
    }

	public void addAction(PathAction a)
	{
		actions.add(a);
	}
	
	public void clear()
	{
		actions.clear();
	}
	
	public List<PathAction> getActions()
	{
		return new ArrayList<PathAction>(actions);
	}
	
	/**
	 * Inner, not static, so an instance needs an enclosing SPathObject, as in pathObject.new
	 * ActionMove(x, y).
	 */
	class ActionMove implements PathAction, Serializable{
		
		private static final long serialVersionUID = -7198142191254133295L;
		private float x;
		private float y;
		
		public ActionMove(float x, float y) {
			this.x = x;
			this.y = y;
		}
		
		@Override
		public PathActionType getType() {
			return PathActionType.MOVE_TO;
		}

		@Override
		public float getX() {
			return x;
		}

		@Override
		public float getY() {
			return y;
		}
		
	}
	
	class ActionLine implements PathAction, Serializable{
		
		private static final long serialVersionUID = 8307137961494172589L;
		private float x;
		private float y;
		
		public ActionLine(float x, float y) {
			this.x = x;
			this.y = y;
		}
		
		@Override
		public PathActionType getType() {
			return PathActionType.LINE_TO;
		}

		@Override
		public float getX() {
			return x;
		}

		@Override
		public float getY() {
			return y;
		}
		
	}
}
