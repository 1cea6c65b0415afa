/*
 * Drops lines of the form name;version whose version is lower than another line with the same
 * name, editing the given list in place and returning it. Lines that don't match are kept, and so
 * are ties, so every copy of the highest version survives.
 */
package app.text;

import app.core.Config;

import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class VersionListFilter extends ListFilter
{
	private final Pattern	versionPattern;

	/**
	 * Ctor
	 * 
	 * @param config
	 *        Filter configuration
	 */
	public VersionListFilter(Config config)
	{
		super();
		setConfig(config);
		try
		{
			// The name is the text before the first ';' that is followed by a digit; e.g. "lib;12
			// beta" gives name lib and version 12. Too many digits make Integer.valueOf throw
			// NumberFormatException.
			String patternStr = "(.*?);([0-9]+)\\s*.*";
			this.versionPattern = Pattern.compile(patternStr);
		}
		catch (PatternSyntaxException e)
		{
			throw new IllegalArgumentException("Unparseable regex supplied:  " + "(.*?);([0-9]+)\\s*.*");
		}
	}

	@Override
	protected boolean isActive()
	{
		return true;
	}

	/**
	 * Removes lines whose version is lower than the highest version listed for the same name.
	 */
	@Override
	public List<String> filter(List<String> list)
	{
		HashMap<String, Integer> versions = new HashMap<String, Integer>();
		ListIterator<String> itr = list.listIterator();
		while (itr.hasNext())
		{
			// Trimming affects matching only; kept lines stay as they were.
			String line = itr.next().trim();
			Matcher matcher = this.versionPattern.matcher(line);
			if (matcher.matches())
			{
				MatchResult mres = matcher.toMatchResult();
				String name = mres.group(1);
				Integer curversion = Integer.valueOf(mres.group(2));
				Integer registeredVersion = versions.get(name);
				// The forward pass only knows the highest version seen so far, so it removes lines
				// that follow a higher one.
				if (registeredVersion != null && curversion < registeredVersion) itr.remove();
				else versions.put(name, curversion);
			}
		}
		// The iterator now sits at the end, so walking back with the final maxima removes lower
		// lines that came before their highest version; e.g. a;1, a;3, a;2 loses a;2 going forward
		// and a;1 going back.
		while (itr.hasPrevious())
		{
			String line = itr.previous().trim();
			Matcher matcher = this.versionPattern.matcher(line);
			if (matcher.matches())
			{
				MatchResult mres = matcher.toMatchResult();
				String name = mres.group(1);
				Integer curversion = Integer.valueOf(mres.group(2));
				Integer registeredVersion = versions.get(name);
				if (registeredVersion != null && curversion < registeredVersion) itr.remove();
			}
		}
		return list;
	}

}
