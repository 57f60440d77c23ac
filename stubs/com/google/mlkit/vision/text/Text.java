// Stand-in for ML Kit's recognized Text: the text found in an image, with its
// blocks, lines and words (TextBlock, Line, Element) and their places.
package com.google.mlkit.vision.text;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

public class Text
{
	public final String text;
	public final List<TextBlock> blocks = new ArrayList<>();

	public Text(String text)
	{
		this.text = text;
	}

	/** The blocks of text, in reading order. */
	public List<TextBlock> getTextBlocks()
	{
		return blocks;
	}

	/** One block (paragraph) of recognized text. */
	public static class TextBlock
	{
		public final List<Line> lines = new ArrayList<>();

		public List<Line> getLines()
		{
			return lines;
		}

		/** The box around all the words of the block, or null when it has none. */
		public Rect getBoundingBox()
		{
			Rect box = null;
			for (Line line : lines)
				for (Element element : line.elements)
				{
					if (element.boundingBox == null) continue;
					if (box == null) box = new Rect(element.boundingBox);
					else box.union(element.boundingBox);
				}
			return box;
		}
	}

	/** One line of a block. */
	public static class Line
	{
		public final List<Element> elements = new ArrayList<>();

		public List<Element> getElements()
		{
			return elements;
		}
	}

	/** One word of a line, with its place on the image. */
	public static class Element
	{
		public final String text;
		public final Rect boundingBox;

		public Element(String text, Rect boundingBox)
		{
			this.text = text;
			this.boundingBox = boundingBox;
		}

		public String getText()
		{
			return text;
		}

		public Rect getBoundingBox()
		{
			return boundingBox;
		}
	}

	/** The whole recognized text. */
	public String getText()
	{
		return text;
	}
}
