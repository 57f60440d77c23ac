// Stand-in for the obfuscated Play services Tasks failure listener (OnFailureListener): called
// with the exception of a failed task.
package e.c.a.c.h;

public interface g_2
{
	void Z(Exception e);
}
