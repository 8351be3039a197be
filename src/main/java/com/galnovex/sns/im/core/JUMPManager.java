/*
 * Manages one process-wide JUMP TCP connection: it builds the configuration from the chat
 * settings, connects, logs in by token or anonymously, and keeps the link alive. connectSync first
 * fetches a token through the session manager, then runs connect followed by login or
 * loginAnonymously. createConnection builds the connection lazily and, only when it does, wires
 * the ping, network and connection listeners. Ping results widen or narrow an adaptive interval.
 * Repeated ping failures, closed connections and regained networks call startReconnectionThread,
 * which retries connectSync on a daemon thread. init must come before any connection can be
 * created, and release undoes it; the counters and the working account are static and shared.
 */
package com.galnovex.sns.im.core;

import android.content.Intent;
import android.text.TextUtils;

import com.galnovex.sns.im.config.YYIMPreferenceConfig;
import com.galnovex.sns.im.exception.YYIMAuthenException;
import com.galnovex.sns.im.exception.YYIMConnectException;
import com.galnovex.sns.im.exception.YYIMException;
import com.galnovex.sns.im.exception.YYIMIllegalAppStateException;
import com.galnovex.sns.im.exception.YYIMTokenException;
import com.galnovex.sns.im.log.YYIMLogger;
import com.galnovex.sns.im.util.CommonConstants;
import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.sns.im.util.net.INetworkChangeHandler;
import com.galnovex.sns.im.util.net.YMNetworkStateReceiver;
import com.galnovex.sns.im.util.net.YMNetworkUtil;

import org.apache.harmony.javax.security.sasl.SaslException;
import org.jump.ConnectionConfiguration;
import org.jump.ConnectionListener;
import org.jump.JUMPConfiguration;
import org.jump.JUMPConnection;
import org.jump.JUMPException;
import org.jump.PingFailedListener;
import org.jump.PingManager;
import org.jump.proxy.ProxyInfo;
import org.jump.tcp.JUMPTCPConnection;

/**
 * jump的管理
 * 
 */
public class JUMPManager {

    private static final String TAG = "JUMPManager";

    /** 记录连续ping成功次数 **/
    public static int CONTINUOUS_PING_SUCCESS_COUNT = 0;

    /** 记录连续PING失败次数，达到3次则触发自动重连接动作 **/
    public static int DEFAULT_PING_FAILED_COUNT = 0;

    /** ping间隔每次调整的步长 **/
    public static final int DEFAULT_MODEFIY_PING_INTERVAL = 5;

    /** PING失败后的再次ping间隔 **/
    public static final int DEFAULT_PING_FAILED_INTERVAL = 5;

    /** 默认ping间隔 **/
    public static final int DEFAULT_PING_INTERVAL = 75;

    /** 默认最大ping间隔 */
    public static final int DEFAULT_MAX_PING_INTERVAL = 120;

    /** 默认最小ping间隔 */
    public static final int DEFAULT_MIN_PING_INTERVAL = 30;

    /**
     * Reply timeout in milliseconds, 30 seconds, installed as the library-wide default packet
     * reply timeout when the configuration is first built.
     */
    public static final int PACKET_TIMEOUT = 30000;

    /**
     * Current ping interval. It starts at the maximum of 120 rather than DEFAULT_PING_INTERVAL,
     * moves in steps of 5 in the ping callbacks, and is reset per network type by reSetBasePing.
     */
    public int pingInterval = DEFAULT_MAX_PING_INTERVAL;

    /**
     * Upper bound for growth. When ping failures trigger a reconnect it drops to the interval then
     * in force, so the window closes in on a working value.
     */
    public int maxPingInterval = DEFAULT_MAX_PING_INTERVAL;

    /**
     * Lower bound for shrinking. After a run of successes it rises to the interval then in force.
     */
    public int minPingInterval = DEFAULT_MIN_PING_INTERVAL;

    /** JUMP 连接对象 **/
    private JUMPConnection connection;

    /** JUMP 连接配置 **/
    private ConnectionConfiguration connectionConfig;

    /** JUMP 链接监听器 **/
    private JumpConnectionListener connectionListener;

    /** 网络监听器 **/
    private JumpNetworkChangeHandler networkChangeHandler;

    /**
     * Listener supplied by the chat layer. It is added to every connection next to the internal
     * listener and receives the seconds remaining during reconnection countdowns.
     */
    private ConnectionListener chatConnectionListener = null;

    /** 当前工作账号 **/
    private static String account;

    /**
     * Set by init and cleared by release. It gates connection creation, reSetBasePing and every
     * step of the reconnection thread.
     */
    private static boolean isInited = false;

    /**
     * Number of reconnection rounds since the last reset; timeDelay reads it to choose the wait.
     */
    private int attempts = 0;

    /** 重连接线程 */
    private Thread reconnectionThread = null;

    /**
     * Eagerly created singleton; the constructor is private, so getInstance is the only way in.
     */
    private static JUMPManager instance = new JUMPManager();

    private JUMPManager() {}

    public static JUMPManager getInstance() {
        return instance;
    }

    public static boolean isInited() {
        return isInited;
    }

    private static String getWorkingAccount() {
        return account;
    }

    private static void setWorkingAccount(String account) {
        JUMPManager.account = account;
    }

    /**
     * 判定是否是之前使用的用户
     * 
     * @param account
     * @return
     */
    public static boolean isAccountWorking(String account) {

        // A null or empty account never counts as working.
        if (TextUtils.isEmpty(account)) {
            return false;
        }
        // If no account is stored yet, equals(null) yields false.
        return account.equals(getWorkingAccount());

    }

    /**
     * 标记是否曾经登录成功过，并保持到一个PreferenceConfig里面，用于判定是否需要支持自动登录
     * 
     * @param isEver
     */
    public void setIfEverLoginSuccess(boolean isEver) {

        // Persisted so that it survives restarts. startReconnectionThread and YYIMChat's auto
        // login both read it through ifEverLoginSuccess.
        YYIMPreferenceConfig.getInstance().setBoolean("IS_EVER_LOGIN_SUCCESS", isEver);

    }

    /**
     * 是否曾经登录成功
     * 
     * @return
     */
    public boolean ifEverLoginSuccess() {

        return YYIMPreferenceConfig.getInstance().getBoolean("IS_EVER_LOGIN_SUCCESS", false);

    }

    /**
     * 初始化，接收账号信息 <br>
     * 
     * 
     * @param account
     */
    public void init(String account) {

        // 已经初始化过
        if (isInited()) {
            // A different account while initialised is rejected, and the same account is a no-op,
            // so release must run before switching accounts.
            if (!isAccountWorking(account)) {
                throw new YYIMIllegalAppStateException("XMPPManager has inited!");
            } else {

                return;
            }

        }
        setWorkingAccount(account);
        isInited = true;
    }

    /**
     * Synchronized on the same monitor as connect, login, reConnect and startReconnectionThread,
     * so it cannot interleave with them.
     */
    public synchronized void release() {

        if (!isInited()) {

            return;
        }

        try {

            YYIMLogger.d(TAG, "im release");

            // Cleared first, so a running reconnection thread returns at its next isInited check
            // and createConnection refuses to build a new connection.
            isInited = false;

            // With this flag false, later close events cannot start reconnection and auto login is
            // off until a login succeeds again.
            setIfEverLoginSuccess(false);
            // 清理ping
            PingManager.getInstanceFor(connection).setPingInterval(-1);
            // 取消监听器
            YMNetworkStateReceiver.unRegisterNetworkStateReceiver(YYIMChat.getInstance().getAppContext());
            YMNetworkStateReceiver.unregisterHandler(networkChangeHandler);

            if (connection != null) {
                // 取消监听器
                connection.removeConnectionListener(connectionListener);
                connection.removeConnectionListener(chatConnectionListener);
            }
            // 取消重连线程
            if (reconnectionThread != null) {
                // Interrupting breaks the thread's one-second sleep; the thread catches
                // InterruptedException and returns.
                reconnectionThread.interrupt();
            }
            if (connection != null) {
                connection.disconnect();
            }
            // Dropping both the configuration and the connection makes the next init and connect
            // build them again from the current settings.
            connectionConfig = null;
            connection = null;
        } catch (Exception ex) {
            // Every failure during teardown is only logged, so release never throws.
            YYIMLogger.d(TAG, ex);
        }

    }

    private void initConnectionConfig() {
        // Built only once. Settings changes take effect only after release has nulled the
        // configuration.
        if (connectionConfig == null) {
            YYIMSettings ymSettings = YYIMChatManager.getInstance().getYmSettings();
            String host = ymSettings.getImServer();
            String port = ymSettings.getImServerPort();
            String domain = ymSettings.getImServerName();

            if (ymSettings.isSLLConnect()) {
                // The port setting is a string parsed here. The SSL flag decides whether the SSL
                // proxy variant of the configuration is used.
                connectionConfig = new ConnectionConfiguration(host, Integer.valueOf(port).intValue(), domain,
                        ProxyInfo.forSSLProxy());
            } else {
                connectionConfig = new ConnectionConfiguration(host, Integer.valueOf(port).intValue(), domain);
            }
            // 发送在线状态
            connectionConfig.setSendPresence(true);
            // 发包超时
            JUMPConfiguration.setDefaultPacketReplyTimeout(PACKET_TIMEOUT);

        }
    }

    /**
     * Called when the network comes back. It restores the default 30 to 120 bounds and restarts
     * the interval at 60 on Wi-Fi (120 / 2) or 90 otherwise.
     */
    private void reSetBasePing(YMNetworkUtil.NetType type) {
        if (!isInited || connection == null) {
            return;
        }
        minPingInterval = DEFAULT_MIN_PING_INTERVAL;
        maxPingInterval = DEFAULT_MAX_PING_INTERVAL;
        if (YMNetworkUtil.NetType.WIFI.equals(type)) {
            pingInterval = DEFAULT_MAX_PING_INTERVAL / 2;
        } else {
            pingInterval = 90;
        }
        // ping 配置
        PingManager.getInstanceFor(connection).setPingInterval(pingInterval);
    }

    /**
     * Runs once per newly created connection. It applies the current interval and installs the
     * adaptive callbacks below.
     */
    private void initPingManager() {
        // PingInterval
        PingManager.getInstanceFor(connection).setPingInterval(pingInterval);
        // PingFailedListener
        PingManager.getInstanceFor(connection).registerPingFailedListener(new PingFailedListener() {

            @Override
            public void pingFailed() {
                try {
                    CONTINUOUS_PING_SUCCESS_COUNT = 0;
                    // The count is checked before it is incremented. The first three consecutive
                    // failures raise it to 1, 2 and 3; the fourth sees 3 and reconnects.
                    if (DEFAULT_PING_FAILED_COUNT >= 3) {

                        YYIMLogger.d(TAG, "ping failed,startReconnectionThread");
                        // Example: interval 60 with minimum 30 becomes 55 and the maximum becomes
                        // 60, so later growth stops at the last value that had worked.
                        int tmpNumber = pingInterval;
                        pingInterval -= DEFAULT_MODEFIY_PING_INTERVAL;
                        if (pingInterval < minPingInterval) {
                            pingInterval = minPingInterval;
                        }
                        maxPingInterval = tmpNumber;
                        DEFAULT_PING_FAILED_COUNT = 0;
                        // Disconnects and hands over to the reconnection thread.
                        reConnect();

                    } else {
                        if (pingInterval != -1) {
                            DEFAULT_PING_FAILED_COUNT++;
                            // Only the PingManager is switched to the short retry interval of 5.
                            // The field keeps its value, and the next success reapplies it.
                            PingManager.getInstanceFor(connection).setPingInterval(DEFAULT_PING_FAILED_INTERVAL);
                        }
                    }

                } catch (Exception e) {
                    // Exceptions are logged and kept inside the library's ping callback.
                    YYIMLogger.d(TAG, "connect when ping faild,faild!", e);
                }
            }

            @Override
            public void pingSuccess() {
                // Any success ends a failure run.
                DEFAULT_PING_FAILED_COUNT = 0;
                YYIMLogger.d(TAG, "ping Success");
                // The count is incremented after this check, so growth happens on the sixth
                // consecutive success and then every fifth. Example: 60 becomes 65 and the minimum
                // becomes 60.
                if (CONTINUOUS_PING_SUCCESS_COUNT >= 5) {
                    int tmpNumber = pingInterval;
                    pingInterval += DEFAULT_MODEFIY_PING_INTERVAL;
                    if (pingInterval > maxPingInterval) {
                        pingInterval = maxPingInterval;
                    }
                    minPingInterval = tmpNumber;
                    CONTINUOUS_PING_SUCCESS_COUNT = 0;
                }
                // Reapplied on every success, which also replaces the retry interval of 5 set
                // after a failure.
                PingManager.getInstanceFor(connection).setPingInterval(pingInterval);
                CONTINUOUS_PING_SUCCESS_COUNT++;
            }
        });
    }

    /**
     * The result arrives through the callback after the token fetch, not as a return value, and
     * the callback may be null. When active is false, failures other than authentication schedule
     * a reconnect. Error codes are 4004 for connect, 4003 for token and 4001 for anything else.
     */
    public void connectSync(final boolean active, final YYIMCallBack yyimCallBack) {
        YYIMLogger.d(TAG, "connection connect sync!" + Thread.currentThread().getId());
        // An already authenticated connection reports success at once, without fetching a token.
        if (isConnected() && isAuthenticated()) {
            YYIMLogger.d(TAG, "connection is already authenticated!");
            if (yyimCallBack != null) {
                yyimCallBack.onSuccess(null);
            }
            return;
        }
        YYIMChat.getInstance().getAppContext().sendBroadcast(new Intent(CommonConstants.JUMP_WILL_CONNECT));
        YYIMSessionManager.getInstance().getToken(new YYIMCallBack() {
            @Override
            public void onSuccess(Object object) {
                try {
                    // Creates the connection if needed and connects it, throwing
                    // YYIMConnectException on failure.
                    connect();
                    if (isConnected()) {
                        if (YYIMSessionManager.getInstance().isAnonymous()) {
                            loginAnonymously();
                        } else {
                            login();
                        }
                        // Set only after login returns without throwing; from then on, close
                        // events may start the reconnection thread.
                        setIfEverLoginSuccess(true);
                        if (yyimCallBack != null) {
                            yyimCallBack.onSuccess(null);
                        }
                    } else {
                        YYIMLogger.d(TAG, "connection is not connected as expected");
                        throw new YYIMConnectException("connection is not connected as expected");
                    }

                } catch (YYIMException e) {
                    YYIMLogger.e(TAG, "connectSync faild!", e);
                    // Authentication failures are not retried, because the same credentials would
                    // fail again.
                    if (!active && !(e instanceof YYIMAuthenException)) {
                        reConnect();
                    }
                    if (e instanceof YYIMConnectException) {
                        if (yyimCallBack != null) {
                            yyimCallBack.onError(4004, e.getMessage());
                        }
                    } else if (e instanceof YYIMTokenException) {
                        if (yyimCallBack != null) {
                            yyimCallBack.onError(4003, e.getMessage());
                        }
                    } else {
                        if (yyimCallBack != null) {
                            yyimCallBack.onError(4001, e.getMessage());
                        }
                    }
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                // A token failure is passed on unchanged and never schedules a reconnect.
                if (yyimCallBack != null) {
                    yyimCallBack.onError(errorCode, message);
                }

            }

            @Override
            public void onProgress(int progress, String status) {
                if (yyimCallBack != null) {
                    yyimCallBack.onProgress(progress, status);
                }

            }
        });

    }

    /**
     * 连接服务器<br>
     * 该方法由login调用,包括重连
     * 
     * @throws YYIMConnectException
     */
    private synchronized void connect() throws YYIMConnectException {
        YYIMLogger.d(TAG, "connection connect!" + Thread.currentThread().getId() + " " + hashCode());

        // connection 没有创建的时候创建
        if (connection == null) {
            createConnection();
        }

        // 创建失败直接返回
        if (connection == null) {
            YYIMLogger.d(TAG, "create connection failure");
            throw new YYIMConnectException("连接服务器失败");
        }

        if (isConnected()) {

            YYIMLogger.d(TAG, "connection connect success!");
        } else {
            try {
                connection.connect();
            } catch (Exception e) {
                YYIMLogger.e(TAG, "connection connect failure!", e);
                // Without network the message asks the user to check settings; otherwise it
                // carries the cause's message, or a generic one if that is empty.
                if (!YMNetworkUtil.isNetworkAvailable(YYIMChat.getInstance().getAppContext())) {
                    throw new YYIMConnectException("网络不通，请检查您的设置");
                }
                throw new YYIMConnectException(TextUtils.isEmpty(e.getMessage()) ? "连接服务器失败" : e.getMessage());
            }
        }

    }

    /**
     * Must run after a connection exists, since the listener is added to it directly. The stored
     * reference is re-added to later connections and removed by release.
     */
    public void setChatConnectionListener(ConnectionListener chatConnectionListener) {
        this.chatConnectionListener = chatConnectionListener;
        connection.addConnectionListener(this.chatConnectionListener);
    }

    /**
     * An authenticated connection returns early, skipping afterLogin. Any library failure becomes
     * a plain YYIMException, which connectSync reports as 4001.
     */
    private synchronized void loginAnonymously() throws YYIMException {

        YYIMLogger.d(TAG, "XMPPManager login!" + Thread.currentThread().getId() + " " + hashCode());

        if (connection == null) {
            createConnection();
        }
        if (isAuthenticated()) {
            YYIMLogger.d(TAG, "connection is authenticated!");
            return;
        }
        // 没连接的话
        if (!isConnected()) {
            YYIMLogger.d(TAG, "connection is not connected as expected!");
            throw new YYIMConnectException("connection is not connected as expected!");
        }

        try {
            connection.loginAnonymously();
            YYIMLogger.d(TAG, "login success!" + Thread.currentThread().getId() + "  " + hashCode());
        } catch (Exception e) {
            throw new YYIMException(e);
        }
        // Reached only after a fresh anonymous login.
        YYIMChatManager.getInstance().afterLogin();
    }

    /**
     * 登录，
     * 
     * @throws YYIMTokenException
     */
    private synchronized void login() throws YYIMException {

        YYIMLogger.d(TAG, "XMPPManager login!" + Thread.currentThread().getId() + " " + hashCode());

        if (connection == null) {
            createConnection();
        }
        if (isAuthenticated()) {
            YYIMLogger.d(TAG, "connection is authenticated!");
            return;
        }

        // An empty token ends in YYIMTokenException, which connectSync reports as 4003.
        String token = YYIMPreferenceConfig.getInstance().getString("TOKEN", "");

        if (TextUtils.isEmpty(token)) {
            throw new YYIMTokenException("token 保存失败");
        }

        // 没连接的话
        if (!isConnected()) {
            YYIMLogger.d(TAG, "connection is not connected as expected!");
            throw new YYIMConnectException("连接失败");
        }

        try {
            // Built from the static working account that init set.
            String userName = JUMPHelper.getFullId(account);
            YYIMLogger.d(TAG, "account : " + userName);
            connection.login(userName, token, "android-v2.2");

            YYIMLogger.d(TAG, "login success!" + Thread.currentThread().getId() + "  " + hashCode());
        } catch (JUMPException.AlreadyLoggedInException e) {
            YYIMLogger.d(TAG, "already login!", e);
        } catch (Exception e) {
            YYIMLogger.e(TAG, "login failed!", e);
            // Server code 4010 or a SASL failure becomes the wrong-credentials message; other
            // failures keep their own message. Both are authentication exceptions and are not
            // retried.
            if ((e.getMessage() != null && e.getMessage().contains("4010")) || (e instanceof SaslException)) {
                throw new YYIMAuthenException("用户名或密码错误");
            } else {
                throw new YYIMAuthenException(TextUtils.isEmpty(e.getMessage()) ? "认证错误" : e.getMessage());
            }
        }

        YYIMChatManager.getInstance().afterLogin();

    }

    /**
     * Does nothing before init. Errors are swallowed, so callers detect failure by the connection
     * still being null.
     */
    private void createConnection() {
        if (!isInited()) {
            return;
        }
        try {
            initConnectionConfig();
            if (connection == null) {
                connection = new JUMPTCPConnection(connectionConfig);
                YYIMLogger.v(TAG, "current connection is " + connection.hashCode());
                // Listeners are wired only for a connection built here, so each connection gets
                // one set.
                initConnectListener();
            }
        } catch (Exception e) {
            try {
                connection.disconnect();
            } catch (Exception e1) {
            }
        }
    }

    /**
     * Order matters: ping first, then network handler, then chat and roster manager init, then
     * connection listeners. The chat listener may still be null at this point.
     */
    private void initConnectListener() {

        YYIMLogger.d(TAG, "init connect Listener");
        // 初始化PingManager
        initPingManager();

        // A new handler per connection; the field keeps the latest, which release unregisters.
        networkChangeHandler = new JumpNetworkChangeHandler();

        // 设置网络监听器
        YMNetworkStateReceiver.registerNetworkStateReceiver(YYIMChat.getInstance().getAppContext());
        YMNetworkStateReceiver.registerHandler(networkChangeHandler);

        YYIMChatManager.getInstance().init();
        YYIMRosterManager.getInstance().init();

        connectionListener = new JumpConnectionListener();

        // 跟JUMP连接相关的监听
        connection.addConnectionListener(connectionListener);
        // 与XMPP CHAT连接相关的
        connection.addConnectionListener(chatConnectionListener);

    }

    /**
     * 断开链接，然后启动重连
     */
    private synchronized void reConnect() {
        // A failing disconnect is only logged, so the reconnection thread is started regardless.
        YYIMLogger.d(TAG, "enter reConnect");
        // 执行断开链接
        try {
            connection.disconnect();
        } catch (Exception ex) {
            YYIMLogger.d(TAG, ex);
        }
        // 重连
        startReconnectionThread();
    }

    /**
     * 重连接
     */
    private void reconnectSync(YYIMCallBack yyimCallBack) throws YYIMException {
        YYIMLogger.d(TAG, "try to reconnectSync");
        // Passive mode: non-authentication failures call reConnect, which only restarts the
        // backoff if the thread is still alive.
        connectSync(false, yyimCallBack);
    }

    public JUMPConnection getConnection() {
        return connection;
    }

    public boolean isAuthenticated() {
        // Null-safe: false before any connection exists.
        return connection != null && connection.isAuthenticated();
    }

    public boolean isConnected() {
        return connection != null && connection.isConnected();
    }

    private void resetAttempts() {
        attempts = 0;
    }

    /**
     * Attempts 1 to 9 wait 10 seconds each; the tenth and later wait 30.
     */
    private int timeDelay() {
        ++attempts;
        if (attempts > 9) {
            return 30;
        } else {
            return 10;
        }
    }

    /**
     * 启动重连接<br>
     * 
     */
    private synchronized void startReconnectionThread() {
        // Stop re-connection when not inited or never logged in
        if (!isInited() || !ifEverLoginSuccess()) {

            return;
        }

        // 存在旧的重连接线程
        if (reconnectionThread != null && reconnectionThread.isAlive()) {
            // A live thread is reused, not duplicated; only its backoff restarts at 10 seconds.
            resetAttempts();
        } else {
            YYIMLogger.d(TAG, "start reconnectionThread()");

            resetAttempts();

            reconnectionThread = new Thread() {

                @Override
                public void run() {
                    YYIMLogger.d(TAG, "isConnected :" + isConnected());
                    YYIMLogger.d(TAG, "interrupted :" + interrupted());
                    // Loops until the connection is up, the thread is interrupted, or release
                    // clears isInited.
                    while (!isConnected() && !interrupted()) {
                        YYIMLogger.d(TAG, "reconnectionThread() work");
                        if (!isInited()) {

                            return;
                        }

                        // 网络可用时尝试重连
                        try {
                            // Without network the attempt is skipped, but the countdown below
                            // still runs.
                            if (YMNetworkUtil.isNetworkAvailable(YYIMChat.getInstance().getAppContext())) {
                                // The callback is empty; success shows up through isConnected
                                // ending the loops.
                                reconnectSync(new YYIMCallBack() {
                                    @Override
                                    public void onSuccess(Object object) {
                                    }

                                    @Override
                                    public void onError(int errorCode, String message) {
                                    }

                                    @Override
                                    public void onProgress(int progress, String status) {
                                    }
                                });
                            } else {
                                YYIMLogger.d(TAG, "no data connection!");
                            }

                        } catch (YYIMException e) {
                            YYIMLogger.d(TAG, e);
                        }

                        int seconds = timeDelay();

                        // Counts down one second per step and stops early once connected. For a
                        // 10-second delay the listener hears 9 down to 0.
                        while (!isConnected() && seconds > 0) {
                            try {
                                if (!isInited()) {
                                    // Stop re-connection when not inited
                                    return;
                                }

                                sleep(1000);
                                seconds--;
                                if (chatConnectionListener != null) {
                                    chatConnectionListener.reconnectingIn(seconds);
                                }
                            } catch (InterruptedException ex) {
                                // An interrupt, as sent by release, ends the thread.
                                YYIMLogger.d(TAG, ex);
                                return;
                            }
                        }
                    }
                }
            };
            // Daemon, so this thread does not keep the process alive.
            reconnectionThread.setDaemon(true);
            reconnectionThread.start();
        }
    }

    /**
     * 监听JUMP连接相关事件
     * 
     * 
     */
    private class JumpConnectionListener implements ConnectionListener {

        /**
         * Turns connection events into app broadcasts and restarts reconnection on close.
         */
        @Override
        public void connected(JUMPConnection connection) {

            /** 链接成功的广播 **/
            Intent intent = new Intent(CommonConstants.JUMP_CONNECTED);
            YYIMChat.getInstance().getAppContext().sendBroadcast(intent);

        }

        @Override
        public void authenticated(JUMPConnection connection) {

            /** 认证成功的广播 **/
            Intent intent = new Intent(CommonConstants.JUMP_AUTHED);
            YYIMChat.getInstance().getAppContext().sendBroadcast(intent);

        }

        @Override
        public void connectionClosed() {
            YYIMLogger.d(TAG, "connection closed!");

            /** 连接关闭的广播 **/
            Intent intent = new Intent(CommonConstants.JUMP_DISCONNECT);
            YYIMChat.getInstance().getAppContext().sendBroadcast(intent);

            // Returns without action unless initialised and a login has ever succeeded.
            startReconnectionThread();

        }

        @Override
        public void connectionClosedOnError(Exception e) {
            YYIMLogger.v(TAG, "current connection is" + connection.hashCode());
            YYIMLogger.d(TAG, "connection closed on error!", e);
            /** 连接关闭的广播 **/
            Intent intent = new Intent(CommonConstants.JUMP_DISCONNECT);
            YYIMChat.getInstance().getAppContext().sendBroadcast(intent);

            // A conflict error logs out and broadcasts the conflict instead of reconnecting.
            if (e instanceof JUMPException && !TextUtils.isEmpty(e.getMessage())
                    && e.getMessage().contains("conflict")) {
                YYIMChatManager.getInstance().simpleLogout();
                Intent intent2 = new Intent(CommonConstants.CONNECTION_CONFLICT);
                YYIMChat.getInstance().getAppContext().sendBroadcast(intent2);
            } else {
                startReconnectionThread();
            }
        }

        @Override
        public void reconnectingIn(int seconds) {
        }

        @Override
        public void reconnectionFailed(Exception e) {
            YYIMLogger.d(TAG, "reconnection failed!", e);
        }

        @Override
        public void reconnectionSuccessful() {
        }
    }

    /**
     * Resets the ping interval and starts reconnection when the network returns; stops pinging and
     * disconnects when it drops.
     */
    private class JumpNetworkChangeHandler implements INetworkChangeHandler {
        @Override
        public void onConnect(YMNetworkUtil.NetType netWorkType) {
            YYIMChat.getInstance().getAppContext().sendBroadcast(new Intent(CommonConstants.NET_WORK_AVAILABLE));
            // PingInterval
            reSetBasePing(netWorkType);
            // 重连
            YYIMLogger.d(TAG, "net work change to connect,startReconnectionThread");
            startReconnectionThread();
        }

        @Override
        public void onDisConnect() {
            YYIMLogger.d(TAG, "net work disconnect!");

            try {

                /** 网络不可用的广播 **/
                Intent intent = new Intent(CommonConstants.NET_WORK_UNAVAILABLE);
                YYIMChat.getInstance().getAppContext().sendBroadcast(intent);

                // Pinging stops while offline; onConnect restores it through reSetBasePing.
                if (connection != null) {
                    // 清理ping
                    PingManager.getInstanceFor(connection).setPingInterval(-1);
                }

                // 断开连接
                if (isConnected()) {
                    connection.disconnect();
                }
            } catch (Exception e) {
                YYIMLogger.v(e);
            }
        }
    }
}
