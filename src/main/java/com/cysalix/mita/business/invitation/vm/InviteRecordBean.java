/*
 * Holds the invitation record returned by the user service: a count of invited users, plus each
 * invited user's avatar, nickname, mobile and identity status.
 */
package com.cysalix.mita.business.invitation.vm;

import java.util.List;

public class InviteRecordBean {


  /**
   * 邀请的用户数量
   */
  public Integer inviteCount;

  /**
   * 邀请用户信息列表
   */
  public List<InviteInfoDtoListBean> inviteInfoDtoList;

  public static class InviteInfoDtoListBean {

    //头像
    public String avatar;

    //昵称
    public String nickName;

    //邀请用户的手机号
    public String mobile;

    //实名认证状态，
    public int identityStatus;

  }
}
