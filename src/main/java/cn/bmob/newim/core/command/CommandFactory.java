/*
 * Registry mapping each CommandType to a command class. initClass fills it, and createCommand uses
 * it to build a new instance for each incoming packet.
 */
package cn.bmob.newim.core.command;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 按指令类型创建指令对象
 */
public class CommandFactory {

    private static final Map<CommandType, Class<? extends ICommand>> classes = new ConcurrentHashMap<CommandType, Class<? extends ICommand>>();

    public static void initClass(CommandType type, Class<? extends ICommand> clazz) {
        // Registering a type again replaces its class.
        classes.put(type, clazz);
    }

    /** 类型为空或未注册时抛出异常 */
    public static ICommand createCommand(CommandType type) throws Exception {
        Class<? extends ICommand> clazz = type == null ? null : classes.get(type);
        if (clazz == null) {
            throw new IllegalArgumentException("no command for type " + type);
        }
        // Needs an accessible no-argument constructor; reflection errors propagate to the caller.
        return clazz.newInstance();
    }
}
