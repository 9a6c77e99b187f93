// Stand-in for the portal's report module: what the connector reads from the workflow store.
package com.galtefen.vdocportal.report.interfaces;

import com.galtefen.vdoc.sdk.interfaces.ICatalog;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IProperty;
import com.galtefen.vdoc.sdk.interfaces.IResource;
import com.galtefen.vdoc.sdk.interfaces.IResourceDefinition;
import com.galtefen.vdoc.sdk.interfaces.IWorkflow;
import com.galtefen.vdoc.sdk.interfaces.IWorkflowInstance;

import java.util.Collection;
import java.util.Date;
import java.util.Properties;

public interface IReportWorkflowModule {

	void initialize(Properties settings);

	void unInitialize();

	IContext getContextByLogin(String login);

	// the workflow catalogs
	Collection getCatalogs(IContext context);

	// the catalogs of a storage kind
	Collection getCatalogs(IContext context, int kind);

	ICatalog getCatalog(IResourceDefinition definition);

	void setLanguage(ICatalog catalog);

	Collection getWorkflows(IContext context, ICatalog catalog);

	IWorkflow getWorkflow(long id);

	Collection getResourceDefinitions(IContext context, ICatalog catalog);

	IResourceDefinition getResourceDefinition(IContext context, ICatalog catalog, String name);

	IResourceDefinition getResourceDefinition(long id);

	Collection<IProperty> getProperties(IContext context, IResourceDefinition definition);

	long convertId(String id);

	// documents created in [begin, end], by creation date, skipping offset, at most count
	Collection getWorkflowInstancesByStartDateOffset(IWorkflow workflow, Date begin, Date end, int offset, int count);

	Collection getResourcesByStartDateOffset(IResourceDefinition definition, Date begin, Date end, int offset, int count);

	int getNbWorkflowInstancesByStartDate(IWorkflow workflow, Date begin, Date end);

	int getNbResourcesByStartDate(IResourceDefinition definition, Date begin, Date end);

	String getProtocolURI(IResource resource);

	Collection getManualTaskInstances(IContext context, IWorkflowInstance workflowInstance);
}
