/*
 * Callback that takes no arguments and returns nothing.
 */
package in.co.lanvelio.exceptional;

public interface Anonymous
{
	public void invoke();
}
