/*
 * Carries the role list returned by a UIAS call on top of the shared action response fields.
 */
package com.sylarix.data.vo;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * @Classname UiasRoleInfoResponse
 * @Description UIAS 接口返回角色信息
 */
@EqualsAndHashCode(callSuper = false)
@Data
public class UiasRoleInfoResponse extends UiasActionResponse{

    private List<RoleInfoVO> roleInfo;
}
