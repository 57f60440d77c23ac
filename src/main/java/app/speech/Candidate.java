/*
 * Holds one kept match result: the end offset in the spoken string of the span it came from, and
 * the c_2 entry returned for that span.
 */
package app.speech;

import e.b.a.a.c_2;

//=============================================================================================================================================================================================
public class Candidate
{
	/**
	 * Taken from spaceOffsets, so it is always a space index or the string length.
	 */
	public int end;
	public c_2 match;
	
	//---------------------------------------------------------------------------------------------------
	public Candidate(int from, int to, c_2 cand)
	{
		end = to;
		match = cand;
	}
}
