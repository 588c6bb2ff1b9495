/*
 * Parses XML files from the app's assets with Android's pull parser and turns elements into lists
 * of string maps. Every method opens its asset through the static activity field, so setActivity
 * must be called first; because the field is static, each instance uses whichever activity was set
 * last. perseTitle flattens DirI and DirII elements, in document order, into rows with name, url,
 * style and record. getBookContent looks up one DirII element by name. The three list readers
 * build one map per Text element from its child elements and add that map when the Text element
 * closes.
 */
package cn.evvetia.starlib.braillebook.generalbrailleapp;

import android.app.Activity;
import android.util.Xml;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class xmlPerse {
	public static Activity activity = null;
	public void setActivity(Activity a){
		activity = a;
	}
	
	/**
	 * Holds the url of the most recently parsed DirI element and is overwritten on each one.
	 */
	private String sRoot = null;
	
	/**
	 * Produces one flat list in which the nesting of DirI and DirII is lost; callers tell levels
	 * apart by the style value. A missing attribute is stored as null, and record always
	 * duplicates url.
	 */
	public List<Map<String,Object>> perseTitle(String path) throws IOException,XmlPullParserException{
		List<Map<String,Object>> list = null;
		Map<String,Object> map = null;
		
		XmlPullParser parser = Xml.newPullParser();
		
		parser.setInput(activity.getResources().getAssets().open(path),"UTF-8");
		
		int eventType = parser.getEventType();
		
		while(eventType != XmlPullParser.END_DOCUMENT)
		{
			String nodeName = parser.getName();
			switch(eventType)
			{
			case XmlPullParser.START_DOCUMENT:
				// The list is created on the first event, so any document that is read yields at
				// least an empty list rather than null.
				list = new ArrayList<Map<String,Object>>();
				break;
			
			case XmlPullParser.START_TAG:
				if(nodeName == null)
					return list;
				
				if(nodeName.equalsIgnoreCase("DirI")){
					map = new HashMap<String,Object>();
					
					String name = parser.getAttributeValue(null, "name");
					// The attribute name "Url" is matched exactly as written, while the element
					// names above are compared ignoring case.
					String url = parser.getAttributeValue(null,"Url");
					String style = parser.getAttributeValue(null, "style");
					map.put("name", name);
					map.put("url", url);
					map.put("style", style);
					map.put("record", url);
					sRoot = url;
					list.add(map);
				}else if(nodeName.equalsIgnoreCase("DirII")){
					map = new HashMap<String,Object>();
					
					String name = parser.getAttributeValue(null, "name");
					String url = parser.getAttributeValue(null,"Url");
					String style = parser.getAttributeValue(null, "style");
					map.put("name", name);
					map.put("url", url);
					map.put("style", style);
					map.put("record", url);
					list.add(map);
				}			
				break;
				
			case XmlPullParser.END_TAG:
				break;
			}
			
			eventType = parser.next();
		}
		return list;
	}
	

	/**
	 * Returns the content attribute of the first DirII whose name equals bookName, or null when no
	 * element matches or the attribute is absent. Scanning stops at the first match.
	 */
	public String getBookContent(String path,String bookName) throws IOException,XmlPullParserException
	{
		
		XmlPullParser parser = Xml.newPullParser();
		
		parser.setInput(activity.getResources().getAssets().open(path),"UTF-8");
		
		int eventType = parser.getEventType();
		
		while(eventType != XmlPullParser.END_DOCUMENT)
		{
			String nodeName = parser.getName();
			switch(eventType)
			{
			case XmlPullParser.START_TAG:
				if(nodeName == null)
					return null;
				
				if(nodeName.equalsIgnoreCase("DirII")){
					String name = parser.getAttributeValue(null, "name");
					if(bookName.equals(name))
					{
						String content = parser.getAttributeValue(null, "content");
						return content;
					}					
				}			
				break;
			}
			eventType = parser.next();
		}
		return null;
	}
	
	/**
	 * Reads Text elements whose child elements content, style, answer and record become map
	 * entries. The content text is stored under the key "name", and Text's first attribute becomes
	 * "id" whatever that attribute is called.
	 */
	public List<Map<String,Object>> getContentList(String path)throws IOException,XmlPullParserException
	{
		List<Map<String,Object>> contList = null;
		Map<String,Object> map = null;
		
		XmlPullParser parser = Xml.newPullParser();
		
		parser.setInput(activity.getResources().getAssets().open(path),"UTF-8");
		
		int eventType = parser.getEventType();
		
		while(eventType != XmlPullParser.END_DOCUMENT)
		{
			String nodeName = parser.getName();
			switch(eventType)
			{
			
			// Before the first Text element the map is still null, so a child tag appearing
			// outside any Text element would reach map.put with a null map.
			case XmlPullParser.START_DOCUMENT:
				contList = new ArrayList<Map<String,Object>>();
				break;
				
			case XmlPullParser.START_TAG:
				if(nodeName == null)
					return contList;

				
				if(nodeName.equals("Text"))
				{
					map = new HashMap<String,Object>();
					map.put("id", parser.getAttributeValue(0));
				}
				if(nodeName.equals("content"))
				{
					String n = null;
					try
					{
						// nextText reads the element's text and leaves the parser on its end tag,
						// so the following parser.next() moves past the child element.
						n = parser.nextText();
					}catch (java.io.IOException e)
					{
						// An IOException here ends processing of this tag only; the Text entry is
						// still added later, just without a "name" key.
						break;
					}
					map.put("name", n);
				}
				if(nodeName.equals("style"))
					map.put("style", parser.nextText());
				if(nodeName.equals("answer"))
					map.put("answer", parser.nextText());
				if(nodeName.equals("record"))
					map.put("record", parser.nextText());
				
				break;
				
			case XmlPullParser.END_TAG:
				// A map is added only when its Text element closes, so fields of one Text element
				// are gathered before it is stored.
				if(nodeName.equals("Text"))
				{
					contList.add(map);
				}
				break;
			}
			
			eventType = parser.next();
		}
		return contList;
	}
	
	/**
	 * Same traversal as getContentList, but it keeps content under its own key and reads up to
	 * four question and answer pairs, numbered 1 to 4. Pairs that are absent are simply missing
	 * from the map.
	 */
	public List<Map<String,Object>> getLineList(String path) throws IOException,XmlPullParserException
	{
		List<Map<String,Object>> list = null;
		Map<String,Object> map = null;
		
		XmlPullParser parser = Xml.newPullParser();
		
		parser.setInput(activity.getResources().getAssets().open(path),"UTF-8");
		
		int eventType = parser.getEventType();
		
		while(eventType != XmlPullParser.END_DOCUMENT)
		{
			String nodeName = parser.getName();
			switch(eventType)
			{
			
			case XmlPullParser.START_DOCUMENT:
				list = new ArrayList<Map<String,Object>>();
				break;
				
			case XmlPullParser.START_TAG:
				if(nodeName == null)
					return list;
				
				if(nodeName.equals("Text"))
				{
					map = new HashMap<String,Object>();
					map.put("id", parser.getAttributeValue(0));
				}
				if(nodeName.equals("content"))
					map.put("content", parser.nextText());
				if(nodeName.equals("style"))
					map.put("style", parser.nextText());
				if(nodeName.equals("question1"))
					map.put("question1", parser.nextText());
				if(nodeName.equals("answer1"))
					map.put("answer1", parser.nextText());
				if(nodeName.equals("question2"))
					map.put("question2",parser.nextText());
				if(nodeName.equals("answer2"))
					map.put("answer2", parser.nextText());
				if(nodeName.equals("question3"))
					map.put("question3", parser.nextText());
				if(nodeName.equals("answer3"))
					map.put("answer3", parser.nextText());
				if(nodeName.equals("question4"))
					map.put("question4", parser.nextText());
				if(nodeName.equals("answer4"))
					map.put("answer4", parser.nextText());
				if(nodeName.equals("record"))
					map.put("record", parser.nextText());
				
				break;
				
			case XmlPullParser.END_TAG:
				if(nodeName.equals("Text"))
				{
					list.add(map);
				}
				break;
			}
			
			eventType = parser.next();
		}
		return list;
	}

	/**
	 * Same traversal again, collecting a single question with its answer, style and record for
	 * each Text element.
	 */
	public List<Map<String,Object>> getFullTextList(String path) throws IOException,XmlPullParserException
	{
		List<Map<String,Object>> list = null;
		Map<String,Object> map = null;
		
		XmlPullParser parser = Xml.newPullParser();
		
		parser.setInput(activity.getResources().getAssets().open(path),"UTF-8");
		
		int eventType = parser.getEventType();
		
		while(eventType != XmlPullParser.END_DOCUMENT)
		{
			String nodeName = parser.getName();
			switch(eventType)
			{
			
			case XmlPullParser.START_DOCUMENT:
				list = new ArrayList<Map<String,Object>>();
				break;
				
			case XmlPullParser.START_TAG:
				if(nodeName == null)
					return list;
				
				if(nodeName.equals("Text"))
				{
					map = new HashMap<String,Object>();
					map.put("id", parser.getAttributeValue(0));
				}
				if(nodeName.equals("answer"))
					map.put("answer", parser.nextText());
				if(nodeName.equals("style"))
					map.put("style", parser.nextText());
				if(nodeName.equals("question"))
					map.put("question", parser.nextText());
				if(nodeName.equals("record"))
					map.put("record",parser.nextText());
	
				break;
				
			case XmlPullParser.END_TAG:
				if(nodeName.equals("Text"))
				{
					list.add(map);
				}
				break;
			}
			
			eventType = parser.next();
		}
		return list;
	}



}
