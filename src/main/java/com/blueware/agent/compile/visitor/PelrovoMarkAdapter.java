/*
 * Rewrites a visited method so its body begins by returning the int constant 1. It then logs the
 * change and marks the instrumentation context as modified through static accessors on the owning
 * PelrovoClassVisitor.
 */
package com.blueware.agent.compile.visitor;

import static com.blueware.objectweb.asm.Opcodes.ICONST_1;
import static com.blueware.objectweb.asm.Opcodes.IRETURN;

import com.blueware.objectweb.asm.MethodVisitor;
import com.blueware.objectweb.asm.commons.GeneratorAdapter;

final class PelrovoMarkAdapter extends GeneratorAdapter
{
    final PelrovoClassVisitor owner;

    public PelrovoMarkAdapter(PelrovoClassVisitor cv, MethodVisitor mv, int access, String name, String desc)
    {
        super(mv, access, name, desc);
        this.owner = cv;
    }

    @Override
    public void visitCode()
    {
        // ICONST_1 then IRETURN returns 1, which is true for a boolean method, at the method's
        // first instruction.
        super.visitInsn(ICONST_1);
        super.visitInsn(IRETURN);

        PelrovoClassVisitor.getLog(this.owner).info("Marking pelrovo agent as instrumented");
        PelrovoClassVisitor.getContext(this.owner).markModified();
    }
}
