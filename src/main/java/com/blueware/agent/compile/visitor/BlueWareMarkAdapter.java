/*
 * Rewrites a visited method so its body starts by returning the int constant 1. It then logs the
 * change and flags the instrumentation context as modified, both through static accessors on the
 * owning BlueWareClassVisitor.
 */
package com.blueware.agent.compile.visitor;

import static com.blueware.objectweb.asm.Opcodes.ICONST_1;
import static com.blueware.objectweb.asm.Opcodes.IRETURN;

import com.blueware.objectweb.asm.MethodVisitor;
import com.blueware.objectweb.asm.commons.GeneratorAdapter;

final class BlueWareMarkAdapter extends GeneratorAdapter
{
    final BlueWareClassVisitor owner;

    public BlueWareMarkAdapter(BlueWareClassVisitor cv, MethodVisitor mv, int access, String name, String desc)
    {
        super(mv, access, name, desc);
        this.owner = cv;
    }

    @Override
    public void visitCode()
    {
        // ICONST_1 followed by IRETURN makes the method return 1, which is true when the return
        // type is boolean, at its very first instruction.
        super.visitInsn(ICONST_1);
        super.visitInsn(IRETURN);

        BlueWareClassVisitor.getLog(this.owner).info("Marking blueware agent as instrumented");
        BlueWareClassVisitor.getContext(this.owner).markModified();
    }
}
