/*
 * Fixed set of slash-separated package and class paths, covering the agent's own packages and
 * several bundled or third-party libraries.
 */
package com.blueware.agent.compile;

import java.util.HashSet;

@SuppressWarnings("serial")
final class ExcludedPackages extends HashSet<String>
{
	ExcludedPackages()
	{
		add("com/blueware/agent/android");
		add("com/pelrovo/agent/android");
		add("com/blueware/com/google/gson");
		add("com/squareup/okhttp");
		add("net/duohuo/dhroid/net/NetUtil");
		add("com/alibaba/sdk/android/webview");
	}
}
