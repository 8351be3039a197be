/*
 * Marker annotation with default class-file retention; SkipAnnotationMethodAdapter aborts
 * instrumentation on any method that carries it.
 */
package com.blueware.agent.compile;

@interface SkipInstrumentation
{
}
