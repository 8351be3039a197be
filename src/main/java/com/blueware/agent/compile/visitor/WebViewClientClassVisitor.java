/*
 * Rewrites classes whose direct superclass is one of the TARGET_CLASS entries, so their
 * URL-loading and page-finished callbacks report to a PelrovoWebViewClientApi kept in a private
 * _api$_ field. visit() detects the superclass and records its row. visitMethod wraps matching
 * existing overrides in ShouldOverrideUrlAdapter or PageFinishedAdapter and notes each match in
 * methodsAdded. visitEnd adds the field and generates each callback the class did not declare, and
 * each generated callback also calls its superclass version. A class that already declares _api$_
 * is not rewritten further.
 */
package com.blueware.agent.compile.visitor;

import static com.blueware.objectweb.asm.Opcodes.ACC_PRIVATE;
import static com.blueware.objectweb.asm.Opcodes.ACC_PROTECTED;
import static com.blueware.objectweb.asm.Opcodes.RETURN;

import com.blueware.agent.compile.InstrumentationContext;
import com.blueware.agent.compile.Log;
import com.blueware.objectweb.asm.ClassAdapter;
import com.blueware.objectweb.asm.ClassVisitor;
import com.blueware.objectweb.asm.FieldVisitor;
import com.blueware.objectweb.asm.MethodVisitor;

import java.util.Arrays;
import java.util.List;

/**
 * 设计目的：WebViewClient  shouldOverrideUrlLoading  onPageFinished
 */

public class WebViewClientClassVisitor extends ClassAdapter {
    /**
     * Internal name and field descriptor of the same interface: the first is the owner for
     * INVOKEINTERFACE, the second the type of _api$_.
     */
    public static final String PELROVO_WEBVEIW_API = "com/blueware/agent/android/util/performance/PelrovoWebViewClientApi";
    public static final String PELROVO_WEBVEIW_API_DOT = "Lcom/blueware/agent/android/util/performance/PelrovoWebViewClientApi;";
    /**
     * The indexes of TARGET_CLASS, WEBVIEW, WEBVIEW_DOT, PELROVO_SHOULDOVERRIDEURLLOADING and
     * PELROVO_ONPAGEFINISHED must line up. The superclass's position picks the matching row in
     * every other array, for example index 2 selects the XWalk view and onLoadFinished.
     */
    public static final String[] TARGET_CLASS = { "com/tencent/smtt/sdk/WebViewClient",
            "android/webkit/WebViewClient",
            "org/xwalk/core/XWalkResourceClient" };
    public static final String[] WEBVIEW = { "com/tencent/smtt/sdk/WebView", "android/webkit/WebView",
            "org/xwalk/core/XWalkView" };
    public static final String[] WEBVIEW_DOT = { "Lcom/tencent/smtt/sdk/WebView;", "Landroid/webkit/WebView;",
            "Lorg/xwalk/core/XWalkView;" };
    /**
     * Each row holds the name and descriptor of the URL callback for the view type at the same
     * index.
     */
    public static final String PELROVO_SHOULDOVERRIDEURLLOADING[][] = {
            { "shouldOverrideUrlLoading", "(Lcom/tencent/smtt/sdk/WebView;Ljava/lang/String;)Z" },
            { "shouldOverrideUrlLoading", "(Landroid/webkit/WebView;Ljava/lang/String;)Z" },
            { "shouldOverrideUrlLoading", "(Lorg/xwalk/core/XWalkView;Ljava/lang/String;)Z" } };
    /**
     * Row 2 uses a different method name, onLoadFinished, so matching must compare the name and
     * the descriptor together.
     */
    public static final String PELROVO_ONPAGEFINISHED[][] = {
            { "onPageFinished", "(Lcom/tencent/smtt/sdk/WebView;Ljava/lang/String;)V" },
            { "onPageFinished", "(Landroid/webkit/WebView;Ljava/lang/String;)V" },
            { "onLoadFinished", "(Lorg/xwalk/core/XWalkView;Ljava/lang/String;)V" } };
    /**
     * A class that already declares a field with this name stops being rewritten (see visitField).
     */
    public static final String FILDNAME = "_api$_";
    /**
     * Static, so all instances share these flags. Index 0 records a declared
     * shouldOverrideUrlLoading and index 1 a page-finished method. visit resets both for each
     * matching class, and visitEnd generates the methods whose flag is still false.
     */
    private static boolean[] methodsAdded = new boolean[2];
    private final InstrumentationContext context;
    private final Log log;
    private String className; // 当前类名.
    private String superClassName;
    private String webViewClassName;
    private String webViewDescriptor;
    /**
     * Set in visit only for a matching superclass. It is cleared by flowFlag or by an existing
     * _api$_ field, and it gates all wrapping and the visitEnd additions.
     */
    private boolean active = false;
    /**
     * Row of TARGET_CLASS that matched, used by visitEnd to choose names and descriptors; it stays
     * -1 until a match.
     */
    private int targetIndex;

    public WebViewClientClassVisitor(ClassVisitor cv, InstrumentationContext context, Log log) {
        super(cv);
        this.context = context;
        this.log = log;
        this.targetIndex = -1; // 尚未匹配到目标父类
    }

    /**
     * Row 0 is fixed here, but visitMethod passes isStatic false, so the row is never used for a
     * super call on this path.
     */
    private MethodVisitor newPageFinishedVisitor(MethodVisitor mv, String name, String descriptor, boolean isStatic) {
        return new PageFinishedAdapter(this, 0, mv, isStatic); // 注入 onPageFinished
    }

    /**
     * Static accessors let the adapters read this visitor's private names; className is set only
     * in visit, so they must run after it.
     */
    static String getClassName(WebViewClientClassVisitor c) {
        return c.className;
    }

    // 判断是否为指定分支的 onPageFinished 方法
    private boolean isPageFinishedMethod(int index, String name, String descriptor) {
        // The bounds check makes an out-of-range row return false instead of throwing.
        return index >= 0 && index < PELROVO_ONPAGEFINISHED.length && PELROVO_ONPAGEFINISHED[index][0].equals(name)
                && PELROVO_ONPAGEFINISHED[index][1].equals(descriptor);
    }

    // 注入 shouldOverrideUrlLoading
    private MethodVisitor newShouldOverrideVisitor(MethodVisitor mv, String name, String descriptor, boolean isStatic) {
        return new ShouldOverrideUrlAdapter(this, 0, mv, isStatic);
    }

    static String getSuperClassName(WebViewClientClassVisitor c) {
        return c.superClassName;
    }

    private boolean isShouldOverrideMethod(int index, String name, String descriptor) {
        return index >= 0 && index < PELROVO_SHOULDOVERRIDEURLLOADING.length
                && PELROVO_SHOULDOVERRIDEURLLOADING[index][0].equals(name)
                && PELROVO_SHOULDOVERRIDEURLLOADING[index][1].equals(descriptor);
    }

    private MethodVisitor newPageFinishedWrapper(MethodVisitor mv, String name, String descriptor, boolean isStatic) {
        return new PageFinishedAdapter(this, 1, mv, isStatic); // 注入 onPageFinished
    }

    /**
     * This writes straight to the next visitor through super, bypassing this class's visitField,
     * so adding the field does not deactivate the visitor.
     */
    private void addApiField(int access, String name, String descriptor) {
        FieldVisitor fv = super.visitField(access, name, descriptor, null, null);
        fv.visitEnd();
    }

    private MethodVisitor newShouldOverrideWrapper(MethodVisitor mv, String name, String descriptor, boolean isStatic) {
        return new ShouldOverrideUrlAdapter(this, 1, mv, isStatic);
    }

    @Override
    public void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {
        // A null name becomes the empty string, so getClassName never returns null.
        this.className = name == null ? "" : name;
        List<String> nameList = Arrays.asList(TARGET_CLASS);
        // Only the direct superclass is compared, so a class that extends a subclass of a target
        // is left unchanged.
        if (superName != null && nameList.contains(superName)) {
            active = true;
            log.info("Rewriting " + context.getClassName());
            // The class is marked here, before visitField or flowFlag can clear active.
            context.markModified();
            // Example: superName android/webkit/WebViewClient gives index 1, which picks row 1 of
            // WEBVIEW, WEBVIEW_DOT and both callback tables.
            this.targetIndex = nameList.indexOf(superName);
            // 记录下来是注入哪个类
            webViewClassName = Arrays.asList(WEBVIEW).get(targetIndex);
            webViewDescriptor = WEBVIEW_DOT[targetIndex];
            this.superClassName = superName;
            // Both flags are reset per class because they are static and would otherwise carry
            // over from the previously visited class.
            methodsAdded[0] = false;
            methodsAdded[1] = false;
            if (EventHookClassVisitor.flowFlag) {
                active = false;
            }
        } else {
            active = false;
        }
        super.visit(version, access, name, signature, superName, interfaces);
    }

    @Override
    public void visitEnd() {
        if (active) {
            // The field is added with no initial value; it stays null until the first injected
            // callback fills it.
            addApiField(ACC_PRIVATE, FILDNAME, PELROVO_WEBVEIW_API_DOT);
            MethodVisitor mv;
            MethodVisitor ma;
            // No override was declared, so a new protected method is built entirely by the adapter
            // with callOriginal true: hook call, then super call and IRETURN.
            if (methodsAdded[0] == false) {
                mv = super.visitMethod(ACC_PROTECTED, PELROVO_SHOULDOVERRIDEURLLOADING[targetIndex][0],
                        PELROVO_SHOULDOVERRIDEURLLOADING[targetIndex][1], null, null);
                ma = new ShouldOverrideUrlAdapter(this, targetIndex, mv, true);
                ma.visitCode();
                ma.visitMaxs(0, 0);
                ma.visitEnd();
            }

            if (methodsAdded[1] == false) {
                mv = super.visitMethod(ACC_PROTECTED, PELROVO_ONPAGEFINISHED[targetIndex][0],
                        PELROVO_ONPAGEFINISHED[targetIndex][1], null, null);
                ma = new PageFinishedAdapter(this, targetIndex, mv, true);
                ma.visitCode();
                // PageFinishedAdapter ends without a return, so RETURN is added here, whereas
                // ShouldOverrideUrlAdapter emits its own IRETURN.
                ma.visitInsn(RETURN);
                // Locals are this, the view and the URL, which is three. The stack peaks at three
                // values (API, adapter, URL) before the interface call, which is within the four
                // given.
                ma.visitMaxs(4, 3);
                ma.visitEnd();
            }
        }
        super.visitEnd();
    }

    @Override
    public FieldVisitor visitField(int access, String name, String descriptor, String signature, Object value) {
        // Fields are visited before methods, so once this clears active, later methods are not
        // wrapped and visitEnd adds nothing.
        if (FILDNAME.equals(name)) {
            active = false;
        }
        return super.visitField(access, name, descriptor, signature, value);
    }

    @Override
    public MethodVisitor visitMethod(int access, String name, String descriptor, String signature, String[] exceptions) {
        boolean jar = EventHookClassVisitor.flowFlag;
        // The next visitor's method is created first, so any wrapper forwards its instructions
        // into it.
        MethodVisitor mv = super.visitMethod(access, name, descriptor, signature, exceptions);
        if (active) {
            // Rows are checked regardless of targetIndex. Since no two rows share both name and
            // descriptor, at most one wrapper applies, and the early returns only skip the
            // remaining checks.
            if (isShouldOverrideMethod(1, name, descriptor)) {
                mv = newShouldOverrideWrapper(mv, name, descriptor, false);
                // Recording the match stops visitEnd from generating a shouldOverrideUrlLoading
                // method for this class.
                methodsAdded[0] = true;
                if (!jar) {
                    return mv;
                }
            }
            if (isPageFinishedMethod(1, name, descriptor)) {
                mv = newPageFinishedWrapper(mv, name, descriptor, false);
                methodsAdded[1] = true;
                if (!jar) {
                    return mv;
                }
            }
            if (isShouldOverrideMethod(0, name, descriptor)) {
                mv = newShouldOverrideVisitor(mv, name, descriptor, false);
                methodsAdded[0] = true;
                if (!jar) {
                    return mv;
                }
            }
            if (isPageFinishedMethod(0, name, descriptor)) {
                mv = newPageFinishedVisitor(mv, name, descriptor, false);
                methodsAdded[1] = true;
                if (!jar) {
                    return mv;
                }
            }

            if (isShouldOverrideMethod(2, name, descriptor)) {
                mv = new ShouldOverrideUrlAdapter(this, 2, mv, false);
                methodsAdded[0] = true;
                if (!jar) {
                    return mv;
                }
            }
            if (isPageFinishedMethod(2, name, descriptor)) {
                mv = new PageFinishedAdapter(this, 2, mv, false);
                methodsAdded[1] = true;
            }
        }
        // Non-matching methods, and every method while inactive, pass through unchanged to the
        // next visitor.
        return mv;
    }
}
