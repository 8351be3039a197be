/*
 * Class visitor that sends every method named start through a new ProcessBuilderTransformer,
 * whatever its descriptor or access flags are, and passes other methods through unchanged.
 */
package com.blueware.agent.compile;

import com.blueware.objectweb.asm.ClassAdapter;
import com.blueware.objectweb.asm.ClassVisitor;
import com.blueware.objectweb.asm.MethodVisitor;

final class StartMethodAdapter extends ClassAdapter
{
    StartMethodAdapter(ClassVisitor cv)
    {
        super(cv);
    }

    public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions)
    {
        MethodVisitor parent = super.visitMethod(access, name, desc, signature, exceptions);
        // The check uses only the name, so every overload of start is rewritten, and each one gets
        // its own transformer.
        if ("start".equals(name)) return new SkipAnnotationMethodAdapter(new ProcessBuilderTransformer().create(parent, access, name, desc));

        return parent;
    }
}
