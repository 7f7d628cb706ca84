// Stand-in for the CC component bus (com.billy.cc), not served by a registry: a component that CC calls by name.
package com.billy.cc.core.component;

public interface IComponent {
    String getName();

    /** @return true when the result is sent later through CC.sendCCResult */
    boolean onCall(CC cc);
}
