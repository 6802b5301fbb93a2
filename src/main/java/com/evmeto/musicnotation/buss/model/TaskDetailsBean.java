/*
 * Response holder for a single Task, reusing the type from TaskListBean.
 */
package com.evmeto.musicnotation.buss.model;

import com.evmeto.musicnotation.base.model.BaseBean;

public class TaskDetailsBean extends BaseBean {

    public TaskListBean.Task data;
}
