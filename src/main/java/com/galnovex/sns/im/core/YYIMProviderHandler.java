/*
 * Chooses, for each data area, between a built-in provider and one registered by the host app. The
 * constructor creates built-in providers for group members, groups, roster and users and stores
 * them in one map. Custom providers go into a second map, and both maps are keyed by the provider
 * interface's class name. Each register method stores the custom provider and then sets a matching
 * flag in the chat settings. Each getter reads that flag on every call to decide which map to use.
 * There is no built-in token provider, so a custom one must be registered before getTokenProvider
 * is called.
 */
package com.galnovex.sns.im.core;

import com.galnovex.sns.im.provider.ChatGroupMemberProvider;
import com.galnovex.sns.im.provider.ChatGroupProvider;
import com.galnovex.sns.im.provider.IChatGroupMemberProvider;
import com.galnovex.sns.im.provider.IChatGroupProvider;
import com.galnovex.sns.im.provider.IRosterProvider;
import com.galnovex.sns.im.provider.ITokenProvider;
import com.galnovex.sns.im.provider.IUserProvider;
import com.galnovex.sns.im.provider.RosterProvider;
import com.galnovex.sns.im.provider.UserProvider;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 数据Provider处理者<br/>
 * 用于处理IMSDK内部数据提供器和开发者实现的数据提供器切换
 *
 * 1: 存储开发者实现的数据Provider和IMSDK内部实现的数据Provider </br>
 * 2：根据数据Provider状态的切换【YYIMSettings】 </br>
 */
public class YYIMProviderHandler {

    /** 单例对象 **/
    private static YYIMProviderHandler            instance     = new YYIMProviderHandler();

    /** 内部Provider. **/
    private ConcurrentHashMap<String, Object> defProviders = new ConcurrentHashMap<String, Object>();

    /** 自定义Provider. **/
    private ConcurrentHashMap<String, Object> cusProviders = new ConcurrentHashMap<String, Object>();

    /**
     * 私有构造函数<br>
     */
    private YYIMProviderHandler() {
        // 注册默认的Provider
        registerAllDefProvider();
    }

    /**
     * 获取实例
     * 
     * @return
     */
    public synchronized static YYIMProviderHandler getInstance() {
        // The instance and its built-in providers already exist from class initialization.
        return instance;
    }

    // ****************************注册默认的Provider**********************************//

    /**
     * 注册所有默认的提供器
     */
    private void registerAllDefProvider() {
        // Keys are the interface class names, the same strings the getters look up, so
        // registration and lookup stay in step even if an interface is renamed or moved.
        defProviders.put(IChatGroupMemberProvider.class.getName(), new ChatGroupMemberProvider());
        defProviders.put(IChatGroupProvider.class.getName(), new ChatGroupProvider());
        defProviders.put(IRosterProvider.class.getName(), new RosterProvider());
        defProviders.put(IUserProvider.class.getName(), new UserProvider());
    }

    // *********************注册自定义的Provider*****************************//

    /**
     * 注册Provider
     * 
     * @param key
     * @param provider
     */
    private void registerProvider(String key, Object provider) {
        // ConcurrentHashMap rejects null, so a null provider throws NullPointerException here,
        // before the caller sets its settings flag. A second registration for the same key
        // replaces the first.
        cusProviders.put(key, provider);
    }

    /**
     * 注册自定义YYChatGroupMemberProvider
     * 
     * @param chatGroupMemberProvider
     */
    public void registerChatGroupMemberProvider(IChatGroupMemberProvider chatGroupMemberProvider) {
        this.registerProvider(IChatGroupMemberProvider.class.getName(), chatGroupMemberProvider);
        // The flag lives in the shared settings, and getChatGroupMemberProvider reads it on each
        // call. So the value the settings hold at lookup time decides which map is used, not the
        // act of registering.
        YYIMChatManager.getInstance().getYmSettings().setChatGroupMemberLoadedInCustomer(true);
    }

    /**
     * 注册自定义IChatGroupProvider
     * 
     * @param chatGroupProvider
     */
    public void registerChatGroupProvider(IChatGroupProvider chatGroupProvider) {
        this.registerProvider(IChatGroupProvider.class.getName(), chatGroupProvider);
        YYIMChatManager.getInstance().getYmSettings().setChatGroupLoadedInCustomer(true);
    }

    /**
     * 注册自定义IRosterProvider
     * 
     * @param rosterProvider
     */
    public void registerRosterProvider(IRosterProvider rosterProvider) {
        this.registerProvider(IRosterProvider.class.getName(), rosterProvider);
        YYIMChatManager.getInstance().getYmSettings().setRosterLoadedInCustomer(true);
    }

    /**
     * 注册自定义IUserProvider
     * 
     * @param userProvider
     */
    public void registerUserProvider(IUserProvider userProvider) {
        this.registerProvider(com.galnovex.sns.im.provider.IUserProvider.class.getName(), userProvider);
        YYIMChatManager.getInstance().getYmSettings().setUserLoadedInCustomer(true);
    }

    /**
     * 注册自定义ITokenProvider
     * 
     * @param tokenProvider
     */
    public void registerTokenProvider(ITokenProvider tokenProvider) {
        this.registerProvider(ITokenProvider.class.getName(), tokenProvider);
        YYIMChatManager.getInstance().getYmSettings().setTokenLoadedInCustomer(true);
    }

    // ******************************获取正确的Provider**************************************//

    /**
     * 获取YYChatGroupMemberProvider
     * 
     * @return
     */
    public IChatGroupMemberProvider getChatGroupMemberProvider() {
        // If the flag is set but there is no custom entry, this is treated as a setup error and
        // throws, with no fall back to the built-in provider; the other getters follow the same
        // rule.
        if (YYIMChatManager.getInstance().getYmSettings().getChatGroupMemberLoadedInCustomer()) {
            IChatGroupMemberProvider customerProvider = (IChatGroupMemberProvider) cusProviders.get(IChatGroupMemberProvider.class.getName());
            if (null == customerProvider) {
                throw new RuntimeException("自定义 IChatGroupMemberProvider 不能为空");
            }
            return customerProvider;
        } else {
            // This entry is present for the life of the instance, since the constructor fills
            // defProviders and nothing removes from it.
            return (IChatGroupMemberProvider) defProviders.get(IChatGroupMemberProvider.class.getName());
        }
    }

    /**
     * 获取IChatGroupProvider
     * 
     * @return
     */
    public IChatGroupProvider getChatGroupProvider() {
        if (YYIMChatManager.getInstance().getYmSettings().getChatGroupLoadedInCustomer()) {
            IChatGroupProvider customerProvider = (IChatGroupProvider) cusProviders.get(IChatGroupProvider.class.getName());
            if (null == customerProvider) {
                throw new RuntimeException("自定义 IChatGroupProvider 不能为空");
            }
            return customerProvider;
        } else {
            return (IChatGroupProvider) defProviders.get(IChatGroupProvider.class.getName());
        }
    }

    /**
     * 获取 IRosterProvider
     * 
     * @return
     */
    public IRosterProvider getRosterProvider() {
        if (YYIMChatManager.getInstance().getYmSettings().getRosterLoadedInCustomer()) {
            IRosterProvider customerProvider = (IRosterProvider) cusProviders.get(IRosterProvider.class.getName());
            if (null == customerProvider) {
                throw new RuntimeException("自定义 YMRosterProvider 不能为空");
            }
            return customerProvider;
        } else {
            return (IRosterProvider) defProviders.get(IRosterProvider.class.getName());
        }
    }

    /**
     * 获取IUserProvider
     * 
     * @return
     */
    public IUserProvider getUserProvider() {
        if (YYIMChatManager.getInstance().getYmSettings().getUserLoadedInCustomer()) {
            IUserProvider customerProvider = (com.galnovex.sns.im.provider.IUserProvider) cusProviders.get(IUserProvider.class.getName());
            if (null == customerProvider) {
                throw new RuntimeException("自定义 IUserProvider 不能为空");
            }
            return customerProvider;
        } else {
            return (com.galnovex.sns.im.provider.IUserProvider) defProviders.get(IUserProvider.class.getName());
        }
    }

    /**
     * 获取ITokenProvider
     * 
     * @return
     */
    public ITokenProvider getTokenProvider() {
        if (YYIMChatManager.getInstance().getYmSettings().getTokenLoadedInCustomer()) {
            ITokenProvider customerProvider = (ITokenProvider) cusProviders.get(ITokenProvider.class.getName());
            if (null == customerProvider) {
                throw new RuntimeException("自定义 ITokenProvider 不能为空");
            }
            return customerProvider;
        } else {
            // There is no built-in token provider, so without a registered custom one this branch
            // throws with the same message as a missing custom entry.
            throw new RuntimeException("自定义 ITokenProvider 不能为空");
        }
    }
}
