package com.blueware.agent.compile;

import com.blueware.objectweb.asm.Label;
import com.blueware.objectweb.asm.MethodVisitor;
import com.blueware.objectweb.asm.Opcodes;
import com.blueware.objectweb.asm.Type;

/**
 * Rewrites getByteCode: after a static call to Util.readBytes, the result may be swapped for
 * instrumented bytes.
 */
class RobolectricReadBytesMethodVisitor extends RewriterAgent.BaseMethodVisitor
{
  final GetByteCodeTransformer outer;

  RobolectricReadBytesMethodVisitor(GetByteCodeTransformer transformer, MethodVisitor mv, int access, String name, String desc)
  {
    super(mv, access, name, desc);
    this.outer = transformer;
  }

  /**
   * Zeros are passed through, relying on the writer's COMPUTE_MAXS flag to recompute sizes after
   * the inserted code.
   */
  public void visitMaxs(int maxStack, int maxLocals)
  {
    super.visitMaxs(0, 0);
  }

  public void visitMethodInsn(int opcode, String owner, String name, String desc)
  {
    super.visitMethodInsn(opcode, owner, name, desc);
    // Only static calls to org/robolectric/util/Util.readBytes trigger the rewrite.
    if (opcode == Opcodes.INVOKESTATIC)
    {
      if (!"org/robolectric/util/Util".equals(owner))
        return;
      if (!"readBytes".equals(name))
        return;
      // store the read bytes; for names containing "Test" replace them with the dispatcher's result
      visitVarInsn(Opcodes.ASTORE, 5);
      loadArg(0);
      visitLdcInsn("Test");
      super.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "java/lang/String", "contains", "(Ljava/lang/CharSequence;)Z");
      Label keepReadBytes = new Label();
      // When the class name does not contain "Test", the dispatcher is skipped and the bytes that
      // were read are kept.
      visitJumpInsn(Opcodes.IFEQ, keepReadBytes);
      Label replaceBytes = new Label();
      visitLabel(replaceBytes);
      String proxyInvocationKey = RewriterAgent.getProxyInvocationKey("org/robolectric/internal/bytecode/InstrumentingClassLoader", methodName);
      builder.loadInvocationDispatcher().loadInvocationDispatcherKey(proxyInvocationKey)
              .loadArgumentsArray4Robolectric().invokeDispatcher(false);
      checkCast(Type.getType(byte[].class));
      visitVarInsn(Opcodes.ASTORE, 5);
      visitLabel(keepReadBytes);
      // Both paths leave the chosen bytes on the stack, where the original readBytes result would
      // have been.
      loadLocal(5);
    }
    else {
      return;
    }


  }
}
