/*
 * Resolves class names through an optional alias table read from an Android xml resource, falling
 * back to the name itself. setClassReflexXML only records the context and resource name. The table
 * is read once, when the first Class call creates the shared instance, so setClassReflexXML must
 * be called before that. Calls to it after that point have no effect on the table.
 */
package com.caucho.hessian.util;

import android.content.Context;
import android.content.res.XmlResourceParser;

import java.io.IOException;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ClassReflex {
	/**
	 * Keys are lowercased tag names, and values are the class names from each tag's value
	 * attribute.
	 */
	HashMap<String, String> reflexClassMap = new HashMap<String, String>();

	private static ClassReflex instance = null;
	private static Context context = null;

	private static String reflexXML = null;

	public static void setClassReflexXML(Context ct, String xmlName) {
		ClassReflex.context = ct;
		ClassReflex.reflexXML = xmlName;
	}

	private static ClassReflex instance() {
		if (instance == null)
			instance = new ClassReflex();
		return instance;
	}

	private ClassReflex() {
		initialize();
	}

	private String getPackageName(Class c) {
		String fullyQualifiedName = c.getName();
		int lastDot = fullyQualifiedName.lastIndexOf('.');

		if (lastDot == -1) {
			return "";
		}

		return fullyQualifiedName.substring(0, lastDot);
	}

	// Loads the tag-name to class-name mapping from the configured xml resource
	private void initialize() {
		if (context != null && reflexXML != null) {
			int resourceId = context.getResources().getIdentifier(
					ClassReflex.reflexXML, "xml",
					context.getPackageName());
			if (resourceId == 0) {
				// A missing resource leaves the table empty and clears the settings, just as a
				// finished parse does.
				context = null;
				reflexXML = null;
				return;
			}

			XmlResourceParser xrp = context.getResources().getXml(
					resourceId);
			try {
				while (xrp.getEventType() != XmlPullParser.END_DOCUMENT) { // 结束解析文档
					if (xrp.getEventType() == XmlPullParser.START_TAG) { // 判断如果其实节点为开始节点的话，即开始节点


						String name = xrp.getName(); // 获取节点的Tag


						String value = xrp.getAttributeValue(null, "value");


						if (name.equalsIgnoreCase("root")) {


							xrp.next(); // 下一个
							continue; // 结束本次循环


						}
						// Every start tag except root adds an entry, and a repeated tag name keeps
						// the last value seen.
						reflexClassMap.put(name.toLowerCase(), value);
					}
					xrp.next();
				}
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}finally{
				context = null;
				reflexXML = null;
			}
			xrp.close();
		}
	}

	private Class getClass(String reflexClass, ClassLoader loader)
			throws ClassNotFoundException {
		// Lookup is case-insensitive: a tag <Order value="a.b.Order"/> lets both "order" and
		// "ORDER" load a.b.Order.
		String mappedName = reflexClass != null ? reflexClassMap.get(reflexClass
				.toLowerCase()) : null;

		if (mappedName != null)
			return Class.forName(mappedName, true, loader);

		return Class.forName(reflexClass, true, loader);
	}

	public static Class Class(String reflexClass, ClassLoader loader)
			throws ClassNotFoundException {
		return instance().getClass(reflexClass, loader);

	}
}
