/*
 * Wraps each method of the visited class in a WrapMethodAdapter that receives the instrumentation
 * context and log. Methods the context reports as skipped, by name and descriptor, pass straight
 * to the next visitor.
 */
package com.blueware.agent.compile.visitor;

import com.blueware.agent.compile.InstrumentationContext;
import com.blueware.agent.compile.Log;
import com.blueware.objectweb.asm.ClassAdapter;
import com.blueware.objectweb.asm.ClassVisitor;
import com.blueware.objectweb.asm.MethodVisitor;

public class WrapMethodClassVisitor extends ClassAdapter {
    private final InstrumentationContext context;
    private final Log log;

    public WrapMethodClassVisitor(ClassVisitor cv, InstrumentationContext context, Log log) {
        super(cv);
        this.context = context;
        this.log = log;
    }

    @Override
    public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exs) {
        if (this.context.isSkippedMethod(name, desc)) {
            return super.visitMethod(access, name, desc, signature, exs);
        }

        // The next visitor's method is created first and handed to the adapter, so the adapted
        // output still goes to the same class.
        return new WrapMethodAdapter(super.visitMethod(access, name, desc, signature, exs), access, name, desc,
                this.context, this.log);
    }
}
