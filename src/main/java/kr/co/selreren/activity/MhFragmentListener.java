package kr.co.selreren.activity;

import kr.co.selreren.vo.ActionVo;

/**
 * Implemented by a host activity that takes calls from its fragments.
 */
public interface MhFragmentListener {
    void activityCall(ActionVo vo);
}
