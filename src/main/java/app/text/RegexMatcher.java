package app.text;

import app.core.AbstractProcessor;

import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * An extension of AbstractProcessor which compiles a regex pattern.
 * 
 */
public abstract class RegexMatcher extends AbstractProcessor
{
	/**
	 * Java regex pattern object to match for process. Values acquired from regex capture groups
	 */
	private Pattern		pattern			= null;

	/**
	 * A store for the results of the regex matcher
	 */
	private MatchResult	matchResult		= null;

	/**
	 * A pointer to the regex pattern matcher instance
	 */
	protected Matcher	matcher			= null;

	/**
	 * Ctor
	 * 
	 * @param regex
	 *        A regular expression string to be compiled
	 */
	public RegexMatcher(String regex)
	{
		this.compile(regex, 0);
	}

	/**
	 * Ctor
	 * 
	 * @param regex
	 *        A regular expression string to be compiled
	 * @param flags
	 *        The regex compile flags @see java.util.regex.Pattern
	 */
	public RegexMatcher(String regex, int flags)
	{
		this.compile(regex, flags);
	}

	/**
	 * Compile a regex pattern
	 * 
	 * @param regex
	 *        A regular expression string to be compiled
	 * @param flags
	 *        The regex compile flags @see java.util.regex.Pattern
	 */
	private void compile(String regex, int flags)
	{
		try
		{
			// A syntax error surfaces as IllegalArgumentException, so callers see failure as an
			// exception, never as a null pattern.
			this.pattern = Pattern.compile(regex, flags);
		}
		catch (PatternSyntaxException e)
		{
			throw new IllegalArgumentException("Unparseable regex supplied: " + regex);
		}
	}

	/**
	 * Returns the given capture group of the last successful match, or null if there was none.
	 */
	public String group(int id)
	{
		// The stored snapshot keeps groups readable after the matcher is reused; an id above the
		// group count throws from MatchResult.
		return (this.matchResult == null) ? null : this.matchResult.group(id);
	}

	/**
	 * Matches an input string against the pre-defined pattern
	 * 
	 * @param input
	 *        the plain text input to pattern matcher for matches
	 * @return True on successful match (entire input sequence) else False.
	 */
	public boolean matches2(String input)
	{
		// Cleared first so a failed match leaves group() returning null rather than groups from an
		// earlier input.
		this.matchResult = null;
		// Requires the whole input to match, not just a substring.
		if ((this.matcher = this.pattern.matcher(input)).matches()) this.matchResult = this.matcher.toMatchResult();
		return this.matchResult != null;
	}

	/**
	 * Update the regex pattern. Compiles the regex pattern supplied.
	 * 
	 * @param regex
	 *        The regex pattern to be compiled.
	 * @return True on success else False
	 */
	public boolean updatePattern(String regex)
	{
		// Flags reset to 0 here; a bad regex throws, so the return value is always true.
		this.compile(regex, 0);
		return true;
	}
}
