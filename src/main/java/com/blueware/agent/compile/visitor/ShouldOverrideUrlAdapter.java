/*
 * Generates the opening of a shouldOverrideUrlLoading-style callback. It fills the _api$_ field
 * from the view argument on first use and asks that API's shouldOverrideUrlLoading about the view
 * adapter and URL. It returns true at once when the API answers true. Otherwise control reaches
 * label2. With callOriginal set, the method then returns the superclass result for targetIndex;
 * without it, the wrapped method's own body runs next. WebViewClientClassVisitor decides which row
 * and mode apply.
 */
package com.blueware.agent.compile.visitor;

import static com.blueware.objectweb.asm.Opcodes.ALOAD;
import static com.blueware.objectweb.asm.Opcodes.GETFIELD;
import static com.blueware.objectweb.asm.Opcodes.ICONST_1;
import static com.blueware.objectweb.asm.Opcodes.IFEQ;
import static com.blueware.objectweb.asm.Opcodes.IFNONNULL;
import static com.blueware.objectweb.asm.Opcodes.INVOKEINTERFACE;
import static com.blueware.objectweb.asm.Opcodes.INVOKESPECIAL;
import static com.blueware.objectweb.asm.Opcodes.INVOKESTATIC;
import static com.blueware.objectweb.asm.Opcodes.IRETURN;
import static com.blueware.objectweb.asm.Opcodes.PUTFIELD;

import com.blueware.objectweb.asm.Label;
import com.blueware.objectweb.asm.MethodAdapter;
import com.blueware.objectweb.asm.MethodVisitor;

class ShouldOverrideUrlAdapter extends MethodAdapter {
    final WebViewClientClassVisitor owner;
    /**
     * True for methods WebViewClientClassVisitor generates from nothing, where the super call and
     * its IRETURN form the whole remaining body; false when an existing override is wrapped.
     */
    boolean callOriginal;
    /**
     * Row of PELROVO_SHOULDOVERRIDEURLLOADING used for the super call; it must be a valid index
     * whenever callOriginal is true.
     */
    int targetIndex = -1; // 记录是注入哪个分支的代码

    public ShouldOverrideUrlAdapter(WebViewClientClassVisitor owner, int targetIndex, MethodVisitor mv,
            boolean isStatic) {
        super(mv);
        this.owner = owner;
        this.callOriginal = isStatic;
        this.targetIndex = targetIndex;
    }

    @Override
    public void visitCode() {
        // 主要插入语句
        Label label0 = new Label();
        Label label1 = new Label();
        Label label2 = new Label();
        mv.visitLabel(label0);
        mv.visitLineNumber(15, label0);
        mv.visitVarInsn(ALOAD, 0);
        mv.visitFieldInsn(GETFIELD, WebViewClientClassVisitor.getClassName(owner), WebViewClientClassVisitor.FILDNAME,
                WebViewClientClassVisitor.PELROVO_WEBVEIW_API_DOT);
        // IFNONNULL skips creation when the field is set, so the API is built only on a call that
        // finds _api$_ null.
        mv.visitJumpInsn(IFNONNULL, label1);
        /**
         * for example 若 _api$_ 为空：this._api$_ =
         * PelrovoWebViewClientApiImpl.newApi(WebViewAdapterFactory.
         * newWebViewAdapter(view));
         */
        mv.visitVarInsn(ALOAD, 0);
        mv.visitVarInsn(ALOAD, 1);
        mv.visitMethodInsn(INVOKESTATIC, "com/blueware/agent/android/util/performance/WebViewAdapterFactory",
                "newWebViewAdapter", "(Landroid/view/View;)Lcom/blueware/agent/android/util/performance/WebViewAdapter;");
        mv.visitMethodInsn(INVOKESTATIC, "com/blueware/agent/android/util/performance/PelrovoWebViewClientApiImpl",
                "newApi",
                "(Lcom/blueware/agent/android/util/performance/WebViewAdapter;)Lcom/blueware/agent/android/util/performance/PelrovoWebViewClientApi;");
        mv.visitFieldInsn(PUTFIELD, WebViewClientClassVisitor.getClassName(owner), WebViewClientClassVisitor.FILDNAME,
                WebViewClientClassVisitor.PELROVO_WEBVEIW_API_DOT);
        mv.visitLabel(label1);
        mv.visitLineNumber(16, label1);
        mv.visitVarInsn(ALOAD, 0);
        mv.visitFieldInsn(GETFIELD, WebViewClientClassVisitor.getClassName(owner), WebViewClientClassVisitor.FILDNAME,
                WebViewClientClassVisitor.PELROVO_WEBVEIW_API_DOT);
        mv.visitVarInsn(ALOAD, 1);
        mv.visitMethodInsn(INVOKESTATIC, "com/blueware/agent/android/util/performance/WebViewAdapterFactory",
                "newWebViewAdapter", "(Landroid/view/View;)Lcom/blueware/agent/android/util/performance/WebViewAdapter;");
        mv.visitVarInsn(ALOAD, 2);
        // The interface call leaves an int (Z) on the stack for IFEQ. A value of 0 jumps to
        // label2; any other value makes the method return 1 immediately.
        mv.visitMethodInsn(INVOKEINTERFACE, WebViewClientClassVisitor.PELROVO_WEBVEIW_API,
                "shouldOverrideUrlLoading",
                "(Lcom/blueware/agent/android/util/performance/WebViewAdapter;Ljava/lang/String;)Z");
        mv.visitJumpInsn(IFEQ, label2);
        mv.visitInsn(ICONST_1);
        mv.visitInsn(IRETURN);
        mv.visitLabel(label2);
        mv.visitLineNumber(18, label2);
        // Example: with targetIndex 1, the superclass is invoked with the android.webkit.WebView
        // descriptor and its boolean is returned, so the caller needs no further return.
        if (callOriginal) {
            mv.visitVarInsn(ALOAD, 0);
            mv.visitVarInsn(ALOAD, 1);
            mv.visitVarInsn(ALOAD, 2);
            mv.visitMethodInsn(INVOKESPECIAL, WebViewClientClassVisitor.getSuperClassName(owner),
                    WebViewClientClassVisitor.PELROVO_SHOULDOVERRIDEURLLOADING[targetIndex][0], // 保留原method
                    // 的名称
                    WebViewClientClassVisitor.PELROVO_SHOULDOVERRIDEURLLOADING[targetIndex][1]); // 保留原method
            // 的“描述子”
            mv.visitInsn(IRETURN);
        }
        // Forwarded only after the injected instructions have already been written to mv.
        super.visitCode();
    }
}
