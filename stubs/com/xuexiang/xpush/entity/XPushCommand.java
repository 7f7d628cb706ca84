// Stand-in for the XPush library (com.xuexiang.xpush): the result of a push command (this stand-in sends none).
package com.xuexiang.xpush.entity;

public class XPushCommand {
}
