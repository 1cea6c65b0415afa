package app.text;

/**
 * A runtime exception which gets thrown if there is a problem with a defined text pattern
 */
public class PatternException extends RuntimeException
{
	/**
	 * Fixed so serialized instances stay compatible when this class is recompiled.
	 */
	private static final long serialVersionUID = 5563335279583210658L;

	public PatternException(String message)
	{
		super(message);
	}

	public PatternException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
