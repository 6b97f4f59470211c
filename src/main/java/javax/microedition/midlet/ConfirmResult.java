/*
 * Holds a yes-or-no confirmation answer that is never changed after construction; equality and
 * hash depend only on that answer, so two results with the same value compare equal.
 */
package javax.microedition.midlet;

public class ConfirmResult
{
	private boolean value;

	public ConfirmResult(boolean value)
	{
		this.value = value;
	}

	public boolean getValue()
	{
		return value;
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o)
		{
			return true;
		}
		if (o == null || ConfirmResult.class != o.getClass())
		{
			return false;
		}

		ConfirmResult that = (ConfirmResult) o;

		return value == that.value;
	}

	@Override
	public int hashCode()
	{
		return (value ? 1 : 0);
	}
}
