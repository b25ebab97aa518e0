/*
 * Splits an expression string into tokens that alternate between plain text and whole "${...}"
 * segments. It repeatedly finds the first segment, adds the text before it and then the segment,
 * and goes on with the remainder. For example, "a${x}b" gives "a", "${x}", "b".
 */
package com.obdevan.keyboard.c.b;

import java.util.ArrayList;

public class ExpressionTokenizer
{
	static class Span
	{
		public final int start;
		public final int length;
		
		public Span(int start, int length)
		{
			this.start = start;
			this.length = length;
		}
	}
	
	public static final String TAG_VARIABLE = "${";
	
	private ArrayList<String> tokens = new ArrayList<String>();
	
	public ArrayList<String> getTokens()
	{
		return tokens;
	}
	
	public ExpressionTokenizer(String expr) throws ParseException
	{
		while (true)
		{
			Span span = findExpression(expr);
			if (span == null)
			{
				// The leftover text is always added last, so input that ends with a segment yields
				// a trailing empty token: "${x}" gives "${x}" and "".
				tokens.add(expr);
				break;
			}
			else
			{
				if (span.start > 0)
					tokens.add(expr.substring(0, span.start));
				
				tokens.add(expr.substring(span.start, span.start + span.length));
				
				expr = expr.substring(span.start + span.length);
			}
		}
	}
	
	private static Span findExpression(String expr) throws ParseException
	{
		int start = expr.indexOf(TAG_VARIABLE);
		
		if (start >= 0)
		{
			// Depth starts at 1 for the brace opened by the tag, and inner braces nest, so
			// "${a{b}}" closes only at its final brace.
			int level = 1;
			int end = -1;
			
			for (int i = start + TAG_VARIABLE.length(); i < expr.length(); i++)
			{
				char ch = expr.charAt(i);

				if (ch == '}')
					level--;
				else if (ch == '{')
					level++;
				
				if (level == 0)
				{
					end = i + 1;
					break;
				}
			}

			// Rejects both an unclosed tag, where end stays -1, and an empty one: for "${}", end
			// is 3, which is not greater than 0+2+1.
			if (end > start + TAG_VARIABLE.length() + 1)
				return new Span(start, end - start);
			
			throw new ParseException("Invalid expression :" + expr);
		}
		
		return null;
	}
}
