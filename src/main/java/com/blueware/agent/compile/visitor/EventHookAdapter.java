/*
 * Emits the opening of a hook method for EventHookClassVisitor. When callOriginal is set, it
 * pushes this and the arguments, then invokes the superclass version of targetMethod. It then
 * passes itself to the class visitor's injectCode, which appends the hook call to the same method.
 * The factory supplies that class visitor, its superclass name and the hook method.
 */
package com.blueware.agent.compile.visitor;

import com.blueware.objectweb.asm.MethodVisitor;
import com.blueware.objectweb.asm.Opcodes;
import com.blueware.objectweb.asm.commons.GeneratorAdapter;
import com.blueware.objectweb.asm.commons.Method;

class EventHookAdapter extends GeneratorAdapter
{
    final EventHookClassVisitor.MethodVisitorFactory factory;
    final boolean callOriginal;
    final Method targetMethod;

    EventHookAdapter(EventHookClassVisitor.MethodVisitorFactory adapterFactory, int access, Method method, MethodVisitor mv, boolean callOriginal, Method targetMethod)
    {
        super(access, method, mv);
        this.factory = adapterFactory;
        this.callOriginal = callOriginal;
        this.targetMethod = targetMethod;
    }

    @Override
    public void visitCode()
    {
        boolean bool = EventHookClassVisitor.flowFlag;

        super.visitCode();
        int i;
        if (this.callOriginal)
        {
            loadThis();

            // The loop counts targetMethod's arguments, but loadArg reads this adapter's own
            // method types, so both descriptors must have the same argument lists.
            for (i = 0; i < this.targetMethod.getArgumentTypes().length; i++) {
                loadArg(i);
                if (bool)
                    return;
                if (bool)
                    break;
            }
            // INVOKESPECIAL calls the superclass implementation directly and does not dispatch back
            // to the override.
            visitMethodInsn(Opcodes.INVOKESPECIAL, factory.classVisitor.superName, targetMethod.getName(), this.targetMethod.getDescriptor());
        }

        // This runs after the optional super call, so the injected hook instructions follow the
        // original behaviour in the emitted code.
        factory.classVisitor.injectCode(this, targetMethod, factory.hookMethod);
    }
}
