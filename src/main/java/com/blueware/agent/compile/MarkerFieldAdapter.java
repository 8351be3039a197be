/*
 * Runs each visited class through the inherited method-transform step and then adds one private
 * Object field named BlueWareAgentFile at the end of the class.
 */
package com.blueware.agent.compile;

import com.blueware.objectweb.asm.ClassVisitor;
import com.blueware.objectweb.asm.Type;

import java.util.Map;

final class MarkerFieldAdapter extends MethodTransformAdapter
{
    MarkerFieldAdapter(Log log, ClassVisitor parent, Map methodTransforms)
    {
        super(log, parent, methodTransforms);
    }

    public void visitEnd() {
        // The field is added before super.visitEnd, because the next visitor takes no new members
        // once the class has ended; access value 2 is ACC_PRIVATE.
        visitField(2, "BlueWareAgentFile", Type.getType(Object.class).getDescriptor(), null, null);

        super.visitEnd();
    }
}
