package com.blueware.agent.compile;

import java.util.Map;

/**
 * What the adapter factories share: the agent's log and its options.
 */
final class TransformerConfig
{
	final Log log;
	/**
	 * Kept as passed, not copied: later changes to the caller's map show here.
	 */
	final Map<String, String> options;

	TransformerConfig(Log log, Map<String, String> options)
	{
		this.log = log;
		this.options = options;
	}
}
