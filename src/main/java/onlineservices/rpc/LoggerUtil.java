/*
 * Creates per-class loggers that all carry the shared RpcConstants.LOG_TAG tag.
 */
package onlineservices.rpc;

import common.system.mod4.logger.Logger;

public class LoggerUtil {

    public static Logger getLogger(Class<?> clazz) {
        return Logger.getLogger(clazz, RpcConstants.LOG_TAG);
    }
}
