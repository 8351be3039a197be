/*
 * Builds the instrumentation pieces used in Robolectric unit-test runs: a class adapter that
 * routes getByteCode through ByteCodeHandlers, an invocation handler over the dispatcher, and a
 * byte-level instrumenter. instrumentBytes reads a class twice. A prefilter pass fills the shared
 * InstrumentationContext, then a second pass sends the class through a chain of visitors into a
 * ClassWriter. The context is reset before the prefilter, so data from the previous class does not
 * carry over.
 */
package com.blueware.agent.compile;

import com.blueware.agent.compile.visitor.ActivityClassVisitor;
import com.blueware.agent.compile.visitor.AnnotatingClassVisitor;
import com.blueware.agent.compile.visitor.AsyncTaskClassVisitor;
import com.blueware.agent.compile.visitor.ContextInitializationClassVisitor;
import com.blueware.agent.compile.visitor.PrefilterClassVisitor;
import com.blueware.agent.compile.visitor.TraceAnnotationClassVisitor;
import com.blueware.agent.compile.visitor.WebChromClassVisitor;
import com.blueware.agent.compile.visitor.WebViewClientClassVisitor;
import com.blueware.agent.compile.visitor.WrapMethodClassVisitor;
import com.blueware.objectweb.asm.ClassAdapter;
import com.blueware.objectweb.asm.ClassReader;
import com.blueware.objectweb.asm.ClassVisitor;
import com.blueware.objectweb.asm.ClassWriter;

import java.lang.reflect.InvocationHandler;

public class RobolectricUnitTestUtil
{
  public static final String OPS_JUNIT_TEST = "unittest";
  public static final String ROBOLECTRIC_CLASS_LOADER = "org/robolectric/internal/bytecode/InstrumentingClassLoader";

  private static ClassData instrumentBytes(InstrumentationContext context, Log log, byte[] bytes)
  {
    String className = context.getClassName();
    try
    {
      ClassReader reader = new ClassReader(bytes);
      // Flag 1 is ClassWriter.COMPUTE_MAXS; passing the reader lets unchanged parts be copied
      // straight from the source bytes.
      ClassWriter writer = new ClassWriter(reader, 1);
      context.reset();
      // Parse flags 7 combine SKIP_CODE, SKIP_DEBUG and SKIP_FRAMES, so the prefilter sees class
      // structure but no method bodies.
      reader.accept(new PrefilterClassVisitor(context, log), 7);
      // Each new visitor wraps the previous one, so events run from WebChromClassVisitor inward to
      // AnnotatingClassVisitor and then to the writer.
      ClassAdapter adapter = new AnnotatingClassVisitor(writer, context, log);
      adapter = new ActivityClassVisitor(adapter, context, log);
      adapter = new AsyncTaskClassVisitor(adapter, context, log);
      adapter = new TraceAnnotationClassVisitor(adapter, context, log);
      adapter = new WrapMethodClassVisitor(adapter, context, log);
      adapter = new WebViewClientClassVisitor(adapter, context, log);
      adapter = new WebChromClassVisitor(adapter, context, log);
      // Flags 12 combine SKIP_FRAMES and EXPAND_FRAMES; ContextInitializationClassVisitor is
      // outermost, so it receives each event before the rest of the chain.
      reader.accept(new ContextInitializationClassVisitor(adapter, context), 12);
      ClassData classData = context.newClassData(writer.toByteArray());
      return classData;
    }
    catch (AbortInstrumentationException e)
    {
      // An abort thrown by any visitor yields null rather than the original bytes, so callers must
      // expect null.
      return null;
    }
    catch (HaltBuildException e)
    {
      // HaltBuildException is rethrown wrapped in an unchecked exception, unlike other failures.
      throw new RuntimeException(e);
    }
    catch (Throwable e)
    {
      // Any other failure is logged with the class name and falls through to return the unmodified
      // bytes.
      log.error("Unfortunately, an error has occurred while processing " + className + ". " +
              "Please copy your build logs and the jar containing this class and send a message to support@vendor.example, thanks!\n" + e.getMessage(), e);
    }
    // Reached only after a logged failure; the input bytes are returned as they were given.
    return new ClassData(bytes, false);
  }

  /**
   * Package-level entry point that passes its arguments straight to instrumentBytes.
   */
  static ClassData instrumentBytesChecked(InstrumentationContext context, Log log, byte[] bytes)
  {
    return instrumentBytes(context, log, bytes);
  }

  public static ClassAdapter createRobolectricClassAdapter(ClassVisitor visitor, Log log)
  {
    // Each adapter gets a fresh ByteCodeHandlers map, so a getByteCode method is routed to
    // GetByteCodeTransformer.
    return new MethodTransformAdapter(log, visitor, new ByteCodeHandlers());
  }

  public static InvocationHandler createRobolectricInvocationHandler(RewriterAgent.InvocationDispatcher invocationDispathcer)
  {
    return new DispatcherInvocationHandler(invocationDispathcer);
  }
}
