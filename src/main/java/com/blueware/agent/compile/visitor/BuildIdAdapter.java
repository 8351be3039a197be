/*
 * Rewrites a visited method so it returns the build identifier from BlueWareClassVisitor as a
 * constant. It then logs that value and marks the instrumentation context as modified through the
 * owning visitor.
 */
package com.blueware.agent.compile.visitor;

import static com.blueware.objectweb.asm.Opcodes.ARETURN;

import com.blueware.objectweb.asm.MethodVisitor;
import com.blueware.objectweb.asm.commons.GeneratorAdapter;

final class BuildIdAdapter extends GeneratorAdapter
{
    final BlueWareClassVisitor owner;

    public BuildIdAdapter(BlueWareClassVisitor cv, MethodVisitor mv, int access, String name, String desc)
    {
        super(mv, access, name, desc);
        this.owner = cv;
    }

    @Override
    public void visitCode()
    {
        // LDC embeds the value that getBuildId() returns at rewrite time, so the rewritten method
        // returns that fixed value rather than looking one up at run time.
        super.visitLdcInsn(BlueWareClassVisitor.getBuildId());
        super.visitInsn(ARETURN);

        BlueWareClassVisitor.getLog(this.owner).info("Setting build identifier to " + BlueWareClassVisitor.getBuildId());
        BlueWareClassVisitor.getContext(this.owner).markModified();
    }
}
