package com.blueware.agent.compile;

import com.blueware.objectweb.asm.Label;
import com.blueware.objectweb.asm.MethodVisitor;
import com.blueware.objectweb.asm.Type;

/**
 * Rewrites getByteCode: after a static call to Util.readBytes, the result may be swapped for
 * instrumented bytes.
 */
class RobolectricReadBytesMethodVisitor extends RewriterAgent.BaseMethodVisitor
{
  final GetByteCodeTransformer outer;

  RobolectricReadBytesMethodVisitor(GetByteCodeTransformer paramTransformer, MethodVisitor paramMethodVisitor, int paramInt, String paramString1, String paramString2)
  {
    super(paramMethodVisitor, paramInt, paramString1, paramString2);
    this.outer = paramTransformer;
  }

  /**
   * Zeros are passed through, relying on the writer's COMPUTE_MAXS flag to recompute sizes after
   * the inserted code.
   */
  public void visitMaxs(int paramInt1, int paramInt2)
  {
    super.visitMaxs(0, 0);
  }

  public void visitMethodInsn(int paramInt, String paramString1, String paramString2, String paramString3)
  {
    super.visitMethodInsn(paramInt, paramString1, paramString2, paramString3);
    // 184 is INVOKESTATIC. Only static calls to org/robolectric/util/Util.readBytes trigger the
    // rewrite.
    if (paramInt == 184)
    {
      if (!"org/robolectric/util/Util".equals(paramString1))
        return;
      if (!"readBytes".equals(paramString2))
        return;
      // store the read bytes; for names containing "Test" replace them with the dispatcher's result
      visitVarInsn(58, 5);
      loadArg(0);
      visitLdcInsn("Test");
      super.visitMethodInsn(182, "java/lang/String", "contains", "(Ljava/lang/CharSequence;)Z");
      Label localLabel = new Label();
      // 153 is IFEQ. When the class name does not contain "Test", the dispatcher is skipped and
      // the bytes that were read are kept.
      visitJumpInsn(153, localLabel);
      Label localLabel2 = new Label();
      visitLabel(localLabel2);
      String proxyInvocationKey = RewriterAgent.getProxyInvocationKey("org/robolectric/internal/bytecode/InstrumentingClassLoader", methodName);
      builder.loadInvocationDispatcher().loadInvocationDispatcherKey(proxyInvocationKey)
              .loadArgumentsArray4Robolectric().invokeDispatcher(false);
      checkCast(Type.getType(byte[].class));
      visitVarInsn(58, 5);
      visitLabel(localLabel);
      // Both paths leave the chosen bytes on the stack, where the original readBytes result would
      // have been.
      loadLocal(5);
    }
    else {
      return;
    }


  }
}
