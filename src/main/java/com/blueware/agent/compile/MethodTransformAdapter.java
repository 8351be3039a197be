/*
 * Class visitor that rewrites only the methods listed in a map keyed by name and descriptor, and
 * passes each other method's visitor on unchanged.
 */
package com.blueware.agent.compile;

import com.blueware.objectweb.asm.ClassAdapter;
import com.blueware.objectweb.asm.ClassVisitor;
import com.blueware.objectweb.asm.MethodVisitor;
import com.blueware.objectweb.asm.commons.Method;

import java.util.Map;

class MethodTransformAdapter extends ClassAdapter
{
    final Map<Method, MethodTransformer> methodTransforms;
    private final Log log;

    public MethodTransformAdapter(Log log, ClassVisitor visitor, Map<Method, MethodTransformer> methodTransforms)
    {
        super(visitor);
        this.methodTransforms = methodTransforms;
        this.log = log;
    }

    public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions)
    {
        MethodVisitor parent = super.visitMethod(access, name, desc, signature, exceptions);
        // The lookup uses both the name and the descriptor, so each overload of a name needs its
        // own entry.
        MethodTransformer transform = this.methodTransforms.get(new Method(name, desc));
        if (transform != null) {
            // The transformer wraps the next visitor, and SkipAnnotationMethodAdapter is
            // outermost, so it receives each method event first.
            return new SkipAnnotationMethodAdapter(transform.create(parent, access, name, desc));
        }
        return parent;
    }
}
