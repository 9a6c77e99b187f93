// Stand-in for the SDK's report workflow module: queries over a static in-memory store the host fills.
package com.galtefen.vdoc.sdk.impl;

import com.galtefen.vdoc.VDocManagers;
import com.galtefen.vdoc.core.helpers.ProtocolURIHelper;
import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdoc.sdk.interfaces.ICatalog;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IProperty;
import com.galtefen.vdoc.sdk.interfaces.IResource;
import com.galtefen.vdoc.sdk.interfaces.IResourceDefinition;
import com.galtefen.vdoc.sdk.interfaces.ITaskInstance;
import com.galtefen.vdoc.sdk.interfaces.IWorkflow;
import com.galtefen.vdoc.sdk.interfaces.IWorkflowInstance;
import com.galtefen.vdocportal.report.interfaces.IReportWorkflowModule;
import com.galtefen.vdp.resource.domain.Catalog;
import com.galtefen.vdp.resource.domain.Resource;
import com.galtefen.vdp.resource.domain.ResourceDefinition;
import com.galtefen.vdp.workflow.domain.Workflow;
import com.galtefen.vdp.workflow.domain.WorkflowInstance;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class ReportProcessWorkflowModule implements IReportWorkflowModule {

	// the store, shared by every module instance; workflows and definitions by id
	private static List catalogs = new ArrayList();
	private static Map workflows = new LinkedHashMap();
	private static Map definitions = new LinkedHashMap();
	private static List documents = new ArrayList();

	// host side: fill and empty the store; a document is a storage resource or a workflow instance
	public static void addCatalog(Catalog catalog) {
		catalogs.add(catalog);
	}

	public static void addWorkflow(Workflow workflow) {
		workflows.put(Long.valueOf(workflow.getId()), workflow);
	}

	public static void addResourceDefinition(ResourceDefinition definition) {
		definitions.put(Long.valueOf(definition.getId()), definition);
	}

	public static void addDocument(Resource document) {
		documents.add(document);
	}


	public static void clear() {
		catalogs.clear();
		workflows.clear();
		definitions.clear();
		documents.clear();
	}

	// the queries run as sysadmin: make sure that account exists
	public void initialize(Properties settings) {
		if (VDocManagers.getDirectoryManager().getUserByLogin("sysadmin") == null)
			VDocManagers.getDirectoryManager().createUser("sysadmin", null, "System", "Administrator");
	}

	// nothing is held by a module instance
	public void unInitialize() {
	}

	// null for a login unknown to the directory
	public IContext getContextByLogin(String login) {
		final User user = VDocManagers.getDirectoryManager().getUserByLogin(login);
		if (user == null)
			return null;
		return new IContext() {
			public String getParameterString(String name) {
				return "login".equals(name) ? user.getLogin() : null;
			}
		};
	}

	public Collection getCatalogs(IContext context) {
		return getCatalogs(context, Catalog.WORKFLOW);
	}

	public Collection getCatalogs(IContext context, int kind) {
		Collection selected = new ArrayList();
		for (Object catalog : catalogs)
			if (((Catalog) catalog).getKind() == kind)
				selected.add(catalog);
		return selected;
	}

	public ICatalog getCatalog(IResourceDefinition definition) {
		return ((ResourceDefinition) definition).getCatalog();
	}

	// labels are kept in one language in this store: there is nothing to switch
	public void setLanguage(ICatalog catalog) {
	}

	// lookups give null for what the store does not hold
	public Collection getWorkflows(IContext context, ICatalog catalog) {
		return inCatalog(workflows.values(), catalog);
	}

	public IWorkflow getWorkflow(long id) {
		return (IWorkflow) workflows.get(Long.valueOf(id));
	}

	public Collection getResourceDefinitions(IContext context, ICatalog catalog) {
		return inCatalog(definitions.values(), catalog);
	}

	public IResourceDefinition getResourceDefinition(IContext context, ICatalog catalog, String name) {
		for (Object definition : inCatalog(definitions.values(), catalog))
			if (((ResourceDefinition) definition).getName().equals(name))
				return (IResourceDefinition) definition;
		return null;
	}

	public IResourceDefinition getResourceDefinition(long id) {
		return (IResourceDefinition) definitions.get(Long.valueOf(id));
	}

	public Collection<IProperty> getProperties(IContext context, IResourceDefinition definition) {
		return new ArrayList<IProperty>(((ResourceDefinition) definition).getProperties());
	}

	public long convertId(String id) {
		return Long.parseLong(id);
	}

	public Collection getWorkflowInstancesByStartDateOffset(IWorkflow workflow, Date begin, Date end, int offset, int count) {
		return page(select(workflow, begin, end), offset, count);
	}

	public Collection getResourcesByStartDateOffset(IResourceDefinition definition, Date begin, Date end, int offset, int count) {
		return page(select(definition, begin, end), offset, count);
	}

	public int getNbWorkflowInstancesByStartDate(IWorkflow workflow, Date begin, Date end) {
		return select(workflow, begin, end).size();
	}

	public int getNbResourcesByStartDate(IResourceDefinition definition, Date begin, Date end) {
		return select(definition, begin, end).size();
	}

	public String getProtocolURI(IResource resource) {
		return ProtocolURIHelper.getResourceUri(resource);
	}

	// the task instances of the workflow's manual tasks
	public Collection getManualTaskInstances(IContext context, IWorkflowInstance workflowInstance) {
		Collection manualTasks = workflowInstance.getWorkflow().getManualTasks();
		Collection selected = new ArrayList();
		for (Object taskInstance : ((WorkflowInstance) workflowInstance).getTaskInstances())
			if (manualTasks.contains(((ITaskInstance) taskInstance).getTask()))
				selected.add(taskInstance);
		return selected;
	}

	// the workflows or resource definitions of a catalog
	private static Collection inCatalog(Collection elements, ICatalog catalog) {
		Collection selected = new ArrayList();
		for (Object element : elements)
			if (catalog == ((element instanceof Workflow) ? ((Workflow) element).getCatalog() : ((ResourceDefinition) element).getCatalog()))
				selected.add(element);
		return selected;
	}

	// the documents of a workflow or of a storage definition created in [begin, end], by creation date
	private static List select(Object owner, Date begin, Date end) {
		List selected = new ArrayList();
		for (Object document : documents) {
			Object documentOwner = (document instanceof WorkflowInstance)
					? ((WorkflowInstance) document).getWorkflow() : ((Resource) document).getDefinition();
			Date created = ((Resource) document).getCreatedDate();
			if (documentOwner == owner && created != null && !created.before(begin) && !created.after(end))
				selected.add(document);
		}
		Collections.sort(selected, new Comparator() {
			public int compare(Object a, Object b) {
				return ((Resource) a).getCreatedDate().compareTo(((Resource) b).getCreatedDate());
			}
		});
		return selected;
	}

	// skips offset documents and keeps at most count
	private static Collection page(List selected, int offset, int count) {
		int from = Math.min(Math.max(offset, 0), selected.size());
		int to = (int) Math.min((long) from + Math.max(count, 0), selected.size());
		return new ArrayList(selected.subList(from, to));
	}
}
