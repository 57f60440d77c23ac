// Stand-in for the obfuscated Play services Tasks success listener (OnSuccessListener): called
// with the result of a finished task.
package e.c.a.c.h;

public interface h_2<T>
{
	void onSuccess(T result);
}
