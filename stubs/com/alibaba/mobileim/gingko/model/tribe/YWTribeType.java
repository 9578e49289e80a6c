// Stand-in for the Alibaba IM kit (no registry serves it): kinds of tribe (IM group).
package com.alibaba.mobileim.gingko.model.tribe;

public enum YWTribeType {
    CHATTING_TRIBE
}
