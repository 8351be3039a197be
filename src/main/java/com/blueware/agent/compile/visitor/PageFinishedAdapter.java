/*
 * Generates the opening of an onPageFinished-style callback in a WebViewClient subclass. It
 * creates the _api$_ field from the view argument on first use and forwards the view and URL to
 * that API's onPageFinished. When callOriginal is set, it also calls the superclass method picked
 * by targetIndex. WebViewClientClassVisitor supplies the class name, superclass name and field
 * descriptor. That visitor uses this adapter both to prefix existing overrides and to build a
 * whole new method.
 */
package com.blueware.agent.compile.visitor;

import static com.blueware.objectweb.asm.Opcodes.ALOAD;
import static com.blueware.objectweb.asm.Opcodes.GETFIELD;
import static com.blueware.objectweb.asm.Opcodes.IFNONNULL;
import static com.blueware.objectweb.asm.Opcodes.INVOKEINTERFACE;
import static com.blueware.objectweb.asm.Opcodes.INVOKESPECIAL;
import static com.blueware.objectweb.asm.Opcodes.INVOKESTATIC;
import static com.blueware.objectweb.asm.Opcodes.PUTFIELD;

import com.blueware.objectweb.asm.Label;
import com.blueware.objectweb.asm.MethodAdapter;
import com.blueware.objectweb.asm.MethodVisitor;

class PageFinishedAdapter extends MethodAdapter {
    final WebViewClientClassVisitor owner;
    /**
     * True only for methods WebViewClientClassVisitor creates itself, where the super call is
     * wanted; it is false when an existing override is wrapped.
     */
    boolean callOriginal;
    /**
     * Row of PELROVO_ONPAGEFINISHED used for the super call; it must be a valid row whenever
     * callOriginal is true.
     */
    int targetIndex = -1; // 记录是注入哪个分支的代码

    public PageFinishedAdapter(WebViewClientClassVisitor owner, int targetIndex, MethodVisitor mv, boolean isStatic) {
        super(mv);
        this.owner = owner;
        this.targetIndex = targetIndex;
        this.callOriginal = isStatic;
    }

    @Override
    public void visitCode() {
        // 主要插入语句
        Label label0 = new Label();
        mv.visitLabel(label0);
        // These instructions get fixed line numbers in the debug table, whatever the class being
        // rewritten.
        mv.visitLineNumber(26, label0);
        mv.visitVarInsn(ALOAD, 0);
        mv.visitFieldInsn(GETFIELD, WebViewClientClassVisitor.getClassName(owner), WebViewClientClassVisitor.FILDNAME,
                WebViewClientClassVisitor.PELROVO_WEBVEIW_API_DOT);
        Label label1 = new Label();
        // When the field already holds an API, creation is skipped; label1 is where both paths
        // join before the hook call.
        mv.visitJumpInsn(IFNONNULL, label1);
        /**
         * for example 若 _api$_ 为空：this._api$_ =
         * PelrovoWebViewClientApiImpl.newApi(WebViewAdapterFactory.
         * newWebViewAdapter(view));
         */
        mv.visitVarInsn(ALOAD, 0);
        // Slot 1 is the view argument and slot 2 is the URL, matching every descriptor in
        // PELROVO_ONPAGEFINISHED.
        mv.visitVarInsn(ALOAD, 1);
        // newApi turns the view's adapter into the API object; with this already below it on the
        // stack, PUTFIELD consumes both values.
        mv.visitMethodInsn(INVOKESTATIC, "com/blueware/agent/android/util/performance/WebViewAdapterFactory",
                "newWebViewAdapter", "(Landroid/view/View;)Lcom/blueware/agent/android/util/performance/WebViewAdapter;");
        mv.visitMethodInsn(INVOKESTATIC, "com/blueware/agent/android/util/performance/PelrovoWebViewClientApiImpl",
                "newApi",
                "(Lcom/blueware/agent/android/util/performance/WebViewAdapter;)Lcom/blueware/agent/android/util/performance/PelrovoWebViewClientApi;");
        mv.visitFieldInsn(PUTFIELD, WebViewClientClassVisitor.getClassName(owner), WebViewClientClassVisitor.FILDNAME,
                WebViewClientClassVisitor.PELROVO_WEBVEIW_API_DOT);
        mv.visitLabel(label1);
        mv.visitLineNumber(27, label1);
        mv.visitVarInsn(ALOAD, 0);
        mv.visitFieldInsn(GETFIELD, WebViewClientClassVisitor.getClassName(owner), WebViewClientClassVisitor.FILDNAME,
                WebViewClientClassVisitor.PELROVO_WEBVEIW_API_DOT);
        // newWebViewAdapter is called again with the current view argument, so the hook receives
        // an adapter built for this call's view.
        mv.visitVarInsn(ALOAD, 1);
        mv.visitMethodInsn(INVOKESTATIC, "com/blueware/agent/android/util/performance/WebViewAdapterFactory",
                "newWebViewAdapter", "(Landroid/view/View;)Lcom/blueware/agent/android/util/performance/WebViewAdapter;");
        mv.visitVarInsn(ALOAD, 2);
        mv.visitMethodInsn(INVOKEINTERFACE, WebViewClientClassVisitor.PELROVO_WEBVEIW_API,
                "onPageFinished",
                "(Lcom/blueware/agent/android/util/performance/WebViewAdapter;Ljava/lang/String;)V");
        // No return is emitted here. visitEnd appends RETURN for generated methods, while wrapped
        // overrides continue into their own body.
        if (callOriginal) {
            mv.visitVarInsn(ALOAD, 0);
            mv.visitVarInsn(ALOAD, 1);
            mv.visitVarInsn(ALOAD, 2);
            mv.visitMethodInsn(INVOKESPECIAL, WebViewClientClassVisitor.getSuperClassName(owner),
                    WebViewClientClassVisitor.PELROVO_ONPAGEFINISHED[targetIndex][0],
                    WebViewClientClassVisitor.PELROVO_ONPAGEFINISHED[targetIndex][1]);
        }
        // Forwarded only after the injected instructions have already been written to mv.
        super.visitCode();
    }
}
