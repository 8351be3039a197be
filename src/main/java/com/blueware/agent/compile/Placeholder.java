/*
 * Empty class that has no members and no behaviour of its own.
 */
package com.blueware.agent.compile;

class Placeholder
{
}
