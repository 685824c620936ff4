/*
 * Manages application templates and turns them back into applications. Capturing a template copies
 * an application's fields and snapshots its menu tree, including the embedded form and dashboard
 * definitions. Instantiating one creates a new application and walks the stored tree to create
 * fresh group resources, forms and dashboards under it. It then rewrites the new application's
 * menu with the re-identified tree. An ApplicationTemplateContext carries the shared state of one
 * instantiation: the creator, the new application id, one timestamp, the dashboards created and a
 * map from each template form id to its new copy.
 */
package com.sylarix.core.service.impl;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.date.DateUtil;

import com.sylarix.bff.ApplicationTemplateContext;
import com.sylarix.core.dao.ApplicationTemplateDao;
import com.sylarix.core.dao.DashboardDao;
import com.sylarix.core.dao.FormDesignDao;
import com.sylarix.core.dao.SequenceTypeDao;
import com.sylarix.core.exception.FormException;
import com.sylarix.core.helpers.FormDesignHelper;
import com.sylarix.core.model.Application;
import com.sylarix.core.model.ApplicationMenu;
import com.sylarix.core.model.ApplicationTemplate;
import com.sylarix.core.model.FormDesign;
import com.sylarix.core.model.rescource.Dashboard;
import com.sylarix.core.service.ApplicationMenuService;
import com.sylarix.core.service.ApplicationService;
import com.sylarix.core.service.ApplicationTemplateService;
import com.sylarix.core.service.FormDesignService;
import com.sylarix.core.service.ResourceService;
import com.sylarix.resource.model.ApplicationResourceModel;
import com.sylarix.workflow.UiasResource;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

@Service
public class ApplicationTemplateServiceImpl implements ApplicationTemplateService {
	@Autowired
	private ApplicationMenuService      applicationMenuService;
	@Autowired
	private ApplicationTemplateDao      applicationTemplateDao;
	@Autowired
	private ApplicationService          applicationService;
	@Autowired
	private ResourceService             resourceService;
	@Autowired
	private FormDesignDao               formDesignDao;
	@Autowired
	private DashboardDao                dashboardDao;
	@Autowired
	private SequenceTypeDao             sequenceTypeDao;
	@Autowired
	@Lazy
    private FormDesignService           formDesignService;
	
	
	/**
	 * Returns every template with this creator id, shared or not.
	 */
	@Override
	public List<ApplicationTemplate> listByUserId(String userId) {
		return applicationTemplateDao.findByCreateUserId(userId);
	}
	
	@Override
	public List<ApplicationTemplate> commonList() {
		return applicationTemplateDao.findByShareable(true);
	}
	
	@Override
	public ApplicationTemplate createTemplateFormApplication(Application application) {
		// The source application's menu tree becomes the template's resource snapshot, which
		// createApplicationFromTemplate later reads back through getResource.
		List<ApplicationResourceModel> applicationResourceModelList = applicationMenuService.getMenuByApplicationId(application.getId());
		ApplicationTemplate applicationTemplateNew = new ApplicationTemplate();
		applicationTemplateNew.setResource(applicationResourceModelList);
		// Properties with matching names are copied from the application. The copied id is cleared
		// next, so the saved template never carries the application's id, and every new template
		// starts unshared.
		BeanUtils.copyProperties(application, applicationTemplateNew);
		applicationTemplateNew.setCreateTime(DateUtil.formatDateTime(new Date()));
		applicationTemplateNew.setId(null);
		applicationTemplateNew.setShareable(Boolean.FALSE);
		applicationTemplateDao.save(applicationTemplateNew);
		return applicationTemplateNew;
	}
	
	@Override
	public ApplicationTemplate create(ApplicationTemplate applicationTemplate) {
		applicationTemplate.setCreateTime(DateUtil.formatDateTime(new Date()));
		applicationTemplateDao.save(applicationTemplate);
		return applicationTemplate;
	}
	
	@Override
	public ApplicationTemplate getById(String id) {
		Optional<ApplicationTemplate> applicationTemplateOptional = applicationTemplateDao.findById(id);
		// Unknown ids raise FormException; deleteById and updateShareable rely on this to reject
		// them before writing.
		if (!applicationTemplateOptional.isPresent()) {
			throw new FormException("应用模版未找到");
		}
		return applicationTemplateOptional.get();
	}
	
	@Override
	public void update(ApplicationTemplate applicationTemplate) {
		applicationTemplateDao.save(applicationTemplate);
	}
	
	@Override
	public void deleteById(String id) {
		getById(id);//判断是否存在
		applicationTemplateDao.deleteById(id);
	}
	
	@Override
	public void updateShareable(ApplicationTemplate applicationTemplate) {
		// Only the shareable flag is taken from the argument. The stored template is loaded and
		// re-saved, so a partial request cannot overwrite its other fields.
		ApplicationTemplate existApplicationTemplate = getById(applicationTemplate.getId());
		existApplicationTemplate.setShareable(applicationTemplate.getShareable());
		applicationTemplateDao.save(existApplicationTemplate);
	}
	
	@Override
	public String createApplicationFromTemplate(ApplicationTemplate applicationTemplate) {
		// The stored template supplies the title and the resource tree. The argument supplies the
		// creator and every other field copied into the new application.
		ApplicationTemplate applicationTemplateDB = getById(applicationTemplate.getId());
		//1 新建应用
		Application newApplication = new Application();
		BeanUtils.copyProperties(applicationTemplate, newApplication);
		newApplication.setTitle(applicationTemplateDB.getTitle());
		// With the id cleared, the new application's id and resourceId, read after the save,
		// anchor everything built below.
		newApplication.setId(null);
		applicationService.save(newApplication);
        //2 绑定资源
		//资源根
		List<ApplicationResourceModel> applicationResourceModelList = applicationTemplateDB.getResource();
		if (CollUtil.isNotEmpty(applicationResourceModelList)) {
			ApplicationTemplateContext applicationTemplateContext = new ApplicationTemplateContext();
			applicationTemplateContext.setCreateUserId(applicationTemplate.getCreateUserId());
			applicationTemplateContext.setApplicationTemplate(applicationTemplate);
			applicationTemplateContext.setApplicationId(newApplication.getId());
			String current = DateUtil.formatDateTime(new Date());
			applicationTemplateContext.setCreateTime(current);
			// Only two levels are walked. A top-level group gets a new resource under the
			// application's resource, and processGroup must run before its children because it
			// overwrites the group's resourceId, which the children use as their parent. Any other
			// top-level node goes directly under the application resource.
			applicationResourceModelList.forEach(a -> {
				if ("group".equals(a.getExt())) {
					processGroup(a, newApplication.getId(), newApplication.getResourceId(), applicationTemplateContext);
					if (CollUtil.isNotEmpty(a.getChildren())) {
						a.getChildren().forEach(b -> processNoGroup(b, a.getId(), a.getResourceId(), applicationTemplateContext));
					}
				} else {
					processNoGroup(a, newApplication.getId(), newApplication.getResourceId(), applicationTemplateContext);
				}
			});

			// Dashboards are saved a second time because a component can point at a form copied
			// after its dashboard. Once every form is in formDesignMap, a template formId such as
			// F1 copied as F7 is rewritten to F7, with F7's title. Components whose formId has no
			// copy keep their values.
			if (CollUtil.isNotEmpty(applicationTemplateContext.getDashboardList())) {
				applicationTemplateContext.getDashboardList().forEach(a -> {
					a.getComponents().forEach(document -> {
						if (document.containsKey("formId")) {
							String formId = document.getString("formId");
							FormDesign formDesign = applicationTemplateContext.getFormDesignMap().get(formId);
							if (formDesign != null) {
								document.put("formId", formDesign.getId());
								document.put("formName", formDesign.getTitle());
							}
						}
					});
					dashboardDao.save(a);
				});
			}

		}
        //3 修改菜单
		Optional<ApplicationMenu> applicationMenuOptional = applicationMenuService.getByApplicationId(newApplication.getId());
		ApplicationMenu applicationMenu = applicationMenuOptional.get();
		// The new application's menu is replaced by the re-identified tree, or by null when the
		// template stored no resources.
		applicationMenu.setMenu(applicationResourceModelList);
		applicationMenuService.update(applicationMenu);
		
		return newApplication.getId();
	}

	/**
	 * Copies one leaf node into the new application and points the node at the copy, placing it
	 * under resourceId. An ext of "dashboard" gives a dashboard; any other ext is treated as a
	 * form, so the node must carry a FormDesign.
	 */
	private void processNoGroup(ApplicationResourceModel applicationResourceModel, String id, String resourceId, ApplicationTemplateContext applicationTemplateContext) {
		if ("dashboard".equals(applicationResourceModel.getExt())) {
			Dashboard dashboard = applicationResourceModel.getDashboard();

			// The template's embedded dashboard object itself is changed and saved. Nulling its id
			// gives a new dashboard, which starts private and is a child of the parent resource,
			// with its navigation resourceId cleared.
			dashboard.setId(null);
			dashboard.setIsPublic(false);
			dashboard.getNavigationPosition().setReference(resourceId);
			dashboard.getNavigationPosition().setSuperId(resourceId);
			dashboard.getNavigationPosition().setPosition("child");
			dashboard.getNavigationPosition().setResourceId(null);
			dashboard.setAppId(applicationTemplateContext.getApplicationId());
			dashboard.setCreateTime(applicationTemplateContext.getCreateTime());
			dashboard.setCreateUserId(applicationTemplateContext.getApplicationTemplate().getCreateUserId());
			dashboard.setCreateUserName(applicationTemplateContext.getApplicationTemplate().getCreateUserName());
			dashboard.setCreateDeptId(applicationTemplateContext.getApplicationTemplate().getCreateDeptId());
			dashboard.setCreateDeptName(applicationTemplateContext.getApplicationTemplate().getCreateDeptName());

			dashboardDao.save(dashboard);
			applicationResourceModel.setId(dashboard.getId());
			// Kept so the caller can remap form references in the dashboard's components after all
			// forms exist.
			applicationTemplateContext.getDashboardList().add(dashboard);
		} else {
			FormDesign formDesign = applicationResourceModel.getFormDesign();
			String oldId = formDesign.getId();
			formDesign.setId(null);
			// The copy starts unpublished with no table, so publishing it later creates its own
			// table instead of sharing the source form's table.
			formDesign.setPublishStatus(false);
			formDesign.setTableName(null);
			formDesign.setApplicationId(applicationTemplateContext.getApplicationId());
			formDesign.getNavigationPosition().setSuperId(resourceId);
			formDesign.getNavigationPosition().setReference(resourceId);
			formDesign.getNavigationPosition().setPosition("child");
			formDesign.getNavigationPosition().setResourceId(null);
			formDesign.setCreateTime(applicationTemplateContext.getCreateTime());
			formDesign.setUpdateTime(applicationTemplateContext.getCreateTime());
			formDesign.setCreateUserId(applicationTemplateContext.getApplicationTemplate().getCreateUserId());
			formDesign.setCreateUserName(applicationTemplateContext.getApplicationTemplate().getCreateUserName());
			formDesign.setCreateDeptId(applicationTemplateContext.getApplicationTemplate().getCreateDeptId());
			formDesign.setCreateDeptName(applicationTemplateContext.getApplicationTemplate().getCreateDeptName());
			if (CollUtil.isNotEmpty(formDesign.getFlowConfigs())) {
				FormDesignHelper.updateIdFlowConfigs(formDesign.getFlowConfigs());
			}
			if (CollUtil.isNotEmpty(formDesign.getFormConfig())) {
				formDesignService.updateSerialNumber(formDesign.getFormConfig());
				// 子表单的表名同样清空，发布时生成新的子表，不与模版来源表单共用
				Object items = formDesign.getFormConfig().get("items");
				if (items instanceof List) {
					((List<Map<String, Object>>) items).forEach(item -> item.remove("tableName"));
				}
			}
			formDesignDao.save(formDesign);
			// The map is keyed by the template form id captured before the save and points to the
			// saved copy with its new id.
			applicationTemplateContext.getFormDesignMap().put(oldId, formDesign);
			applicationResourceModel.setId(formDesign.getId());
		}
	}

	/**
	 * Creates a group resource named after the node under superId. It rewrites both the node's
	 * resourceId and id to the new resource's resourceId, which the node's children are then
	 * attached to.
	 */
	private void processGroup(ApplicationResourceModel applicationResourceModel, String id, String superId, ApplicationTemplateContext applicationTemplateContext) {
		UiasResource uiasResource = new UiasResource();
		uiasResource.setName(applicationResourceModel.getName());
		uiasResource.setSuperId(superId);
		uiasResource.setResourceId(superId);
		uiasResource.setOrder("child");
		uiasResource.setAuthor(applicationTemplateContext.getCreateUserId());
		uiasResource.setExt("group");
		uiasResource.setUrl("");

		resourceService.addResource(uiasResource);
		applicationResourceModel.setResourceId(uiasResource.getResourceId());
		applicationResourceModel.setId(uiasResource.getResourceId());
	}
	

}
