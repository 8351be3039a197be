/*
 * Hands out one shared JumpLogger. A logger passed to setLogger wins; otherwise the first lookup
 * picks an SLF4J-backed logger when org.slf4j.Logger can be loaded, or a dummy one, and caches it.
 */
package com.galnovex.uap.sns.protocol.util.logger;

public class JumpLoggerFactory
{
    private static boolean _INITED = false;
    private static JumpLogger logger;
    
    public static void setLogger(JumpLogger l)
    {
        logger = l;
        _INITED = true;
    }
    
    public static JumpLogger getLogger()
    {
        // setLogger(null) leaves logger null, so lookup falls back to detection.
        if (_INITED && logger != null)
        {
            return logger;
        }
        try
        {
            Class.forName("org.slf4j.Logger");
            logger = new JumpSlf4jLogger();
            _INITED = true;
            return logger;
        }
        catch (ClassNotFoundException ex)
        {
            logger = new JumpDummyLogger();
            _INITED = true;
            return logger;
        }
    }
}
