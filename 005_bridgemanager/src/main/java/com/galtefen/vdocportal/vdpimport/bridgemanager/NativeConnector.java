package com.galtefen.vdocportal.vdpimport.bridgemanager;

import com.galtefen.commons.messaging.AbstractMessageSupport;
import com.galtefen.commons.messaging.MessageEvent;
import com.galtefen.fc.file.domain.DBFile;
import com.galtefen.report.beans.CValDat;
import com.galtefen.report.beans.CValNum;
import com.galtefen.report.beans.CValPer;
import com.galtefen.report.beans.CValTxt;
import com.galtefen.report.beans.DTLine;
import com.galtefen.report.beans.FValDat;
import com.galtefen.report.beans.FValNum;
import com.galtefen.report.beans.FValPer;
import com.galtefen.report.beans.FValTxt;
import com.galtefen.report.beans.History;
import com.galtefen.report.beans.PInstance;
import com.galtefen.report.beans.TInstance;
import com.galtefen.report.beans.VDPField;
import com.galtefen.report.beans.VDPProcess;
import com.galtefen.report.beans.VDPServer;
import com.galtefen.report.beans.VDPTask;
import com.galtefen.report.bridgemanager.Connector;
import com.galtefen.report.datamanager.DataManager;
import com.galtefen.vdoc.core.helpers.ProtocolURIHelper;
import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdoc.sdk.interfaces.ICatalog;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IProperty;
import com.galtefen.vdoc.sdk.interfaces.IResource;
import com.galtefen.vdoc.sdk.interfaces.IResourceDefinition;
import com.galtefen.vdoc.sdk.interfaces.IResourceHistory;
import com.galtefen.vdoc.sdk.interfaces.ITask;
import com.galtefen.vdoc.sdk.interfaces.ITaskInstance;
import com.galtefen.vdoc.sdk.interfaces.IWorkflow;
import com.galtefen.vdoc.sdk.interfaces.IWorkflowInstance;
import com.galtefen.vdoc.sdk.structs.ExternalElement;
import com.galtefen.vdoc.sdk.structs.Period;
import com.galtefen.vdocportal.report.interfaces.IReportWorkflowModule;
import com.galtefen.vdp.resource.domain.Property;
import com.galtefen.vdp.resource.domain.Resource;
import org.apache.commons.lang3.StringUtils;
import com.galtefen.vdp.workflow.domain.WorkflowInstance;

import java.lang.reflect.Constructor;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 *------------------------------------------------------------------------
 * Implementation of an connector to the VDoc Workflow Module.
 *------------------------------------------------------------------------
 */
public class NativeConnector extends AbstractMessageSupport implements Connector {

	public static final String STORAGE_CATALOG_CONTEXT  = "$STORAGE$";

	protected IReportWorkflowModule workflowModule = null;


	protected IContext workflowContext = null;

	protected String svrAddress;

	protected String svrPort;

	protected final int DEFAULT_NB_DOC_MAX = 100;

	// list of properties used
	protected Properties props;
	
	protected static Logger log = Logger.getLogger(NativeConnector.class);

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.galtefen.report.bridgemanager.Connector#initConnector(java.util.Collection,
	 *      java.util.Properties)
	 */
	public void initConnector(Collection serverProperties, Properties props) {
		log.info("initialising the connector\r\n");
		
		this.props = props;
        // safeBuild returns null when the class is missing, lacks a public no-argument
        // constructor (both logged), or is not of the expected type. In that case the initialize
        // call below throws a NullPointerException.
        workflowModule = (IReportWorkflowModule) NativeConnector.safeBuild(
        		"com.galtefen.vdoc.sdk.impl.ReportProcessWorkflowModule",
                IReportWorkflowModule.class);
        
        workflowModule.initialize(null);

        // Every later query runs in the sysadmin context obtained here.
        workflowContext = workflowModule.getContextByLogin("sysadmin");

		
		log.info("connector initialised\r\n");
	}

    private static Object safeBuild(String className, Class baseModuleClass) {
        Class moduleClass = null;
        try {
            moduleClass = Class.forName(className);
            Constructor constructor = moduleClass.getConstructor();

            // The constructor is looked up before the type check, so a class without a no-argument
            // constructor also ends up returning null.
            if (!baseModuleClass.isAssignableFrom(moduleClass)) {
                return null;
            }

            return constructor.newInstance();
        } catch (Exception e) {
            // no VDoc SDK
            log.error("unable to build " + className, e);
            return null;
        }
    }	
    
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.galtefen.report.bridgemanager.Connector#endConnector()
	 */
	public void endConnector() {
        // This must not be called before initConnector or twice, because workflowModule is null
        // then.
        workflowModule.unInitialize();
        workflowContext=null;
        workflowModule=null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.galtefen.report.bridgemanager.Connector#getMaxNumberDocumentsByTransfer()
	 */
	public int getMaxNumberDocumentsByTransfer() {
		return DEFAULT_NB_DOC_MAX;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.galtefen.report.bridgemanager.Connector#getProcesses(com.galtefen.report.beans.VDPServer)
	 */
	public Collection getProcesses(VDPServer server) throws Exception {
		log.info("get processes from server" + server.getSvrName());
		Collection reportProcesses = new ArrayList();

		IWorkflow workflow;
		VDPProcess vdpProcess;

		// the connector only uses the default organization
		String organizationName = "DefaultOrganization";

		// get catalogs
		Collection catalogs = workflowModule.getCatalogs(workflowContext);
		Iterator iteratorCatalog = catalogs.iterator();
		while (iteratorCatalog.hasNext()) {
			ICatalog catalog = (ICatalog) iteratorCatalog.next();
			workflowModule.setLanguage(catalog);

			// get workflows
			Collection workflows = workflowModule.getWorkflows(workflowContext,
					catalog);
			Iterator iteratorWorkflow = workflows.iterator();
			while (iteratorWorkflow.hasNext()) {
				workflow = (IWorkflow) iteratorWorkflow.next();

				// build the process in order to add it in the collection
				vdpProcess = buildVDPProcessFromIWorkflow(workflow,
						organizationName, server);
				reportProcesses.add(vdpProcess);
			}
		}
		
		//Get resource definitions 
		// get catalogs
		Collection storageCatalogs = new ArrayList();
		// Catalogs of kinds 2, 3 and 4 are gathered into a single list. Their resource definitions
		// are all reported under the storage context.
		storageCatalogs.addAll(workflowModule.getCatalogs(workflowContext, 2));
		storageCatalogs.addAll(workflowModule.getCatalogs(workflowContext, 3));
		storageCatalogs.addAll(workflowModule.getCatalogs(workflowContext, 4));
		
		
		
		Iterator iteratorStorageCatalog = storageCatalogs.iterator();
		while (iteratorStorageCatalog.hasNext()) {
			ICatalog catalog = (ICatalog) iteratorStorageCatalog.next();
			workflowModule.setLanguage(catalog);

			// get resource definitions
			Collection resourceDefinitions = workflowModule.getResourceDefinitions(workflowContext,
					catalog);
			Iterator iteratorRd = resourceDefinitions.iterator();
			while (iteratorRd.hasNext()) {
				IResourceDefinition resourceDefinition = (IResourceDefinition) iteratorRd.next();

				// build the process in order to add it in the collection
				vdpProcess = buildVDPProcessFromIResourceDefinition(catalog,resourceDefinition,
						organizationName, server);
				reportProcesses.add(vdpProcess);
			}
		}		

		log.info("getProcesses : operation done successfully");
		return reportProcesses;
	}

	private VDPProcess buildVDPProcessFromIWorkflow(final IWorkflow workflow,
			final String organizationName, final VDPServer server) {
		VDPProcess process = new VDPProcess();	
		process.setVdpserver(server);		
		process.setProContext1(organizationName);
		// The id is stored as a string in context 2, and convertId turns it back when the process
		// is read.
		process.setProContext2(((Object) workflow.getId()).toString());
		process.setProName(workflow.getName());
		process.setProVersion(workflow.getVersionNumber().toString());
		
		process.setProLabel(workflow.getWorflowContainer().getLabel());
		process.setProDesc(new String());
		return process;
	}
	
	private VDPProcess buildVDPProcessFromIResourceDefinition(ICatalog catalog,final IResourceDefinition resourceDefinition,
			final String organizationName, final VDPServer server) {
		VDPProcess process = new VDPProcess();	
		process.setVdpserver(server);		
		// The storage context marks the process as a resource definition rather than a workflow.
		// The get methods switch on it and use the context-2 id accordingly.
		process.setProContext1(STORAGE_CATALOG_CONTEXT);
		process.setProContext2(((Object) resourceDefinition.getId()).toString());
		process.setProName(resourceDefinition.getName());
		process.setProVersion(new String());				
		process.setProLabel(resourceDefinition.getLabel());
		process.setProDesc(catalog.getLabel());
		return process;
	}	
	
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.galtefen.report.bridgemanager.Connector#getDefinition(com.galtefen.report.beans.VDPProcess)
	 */
	public Collection getDefinition(VDPProcess process) throws Exception {
		log.info("get definition from process" + process.getProName());

		VDPTask vdpTask;
		ITask task;
		IResourceDefinition resourceDefinition;
		Collection definition = new ArrayList();
		
		//If process context 1 is STORAGE_CATALOG then IResourceDefinition else workflow
		if (!StringUtils.equals(process.getProContext1(),STORAGE_CATALOG_CONTEXT)){
			// get the workflow from its id
			IWorkflow workflow = workflowModule.getWorkflow(workflowModule.convertId(process.getProContext2()));
			// The catalog language is set before labels are read, so task labels come out in that
			// language.
			workflowModule.setLanguage(workflow.getCatalog());
	
			// create a VDPTask for all the manual tasks in the workflow
			Collection tasks = workflow.getManualTasks();
			Iterator iteratorTask = tasks.iterator();
			while (iteratorTask.hasNext()) {
				task = (ITask) iteratorTask.next();
				vdpTask = buildVDPTaskFromITask(task);
				definition.add(vdpTask);
			}
	
			// create the IResourceDefinition object linked to workflow
			resourceDefinition = workflowModule
					.getResourceDefinition(workflowContext,workflow.getWorflowContainer().getCatalog(),workflow.getName());
		}else{
			
			// get the IResourceDefinition from its id
			resourceDefinition = workflowModule.getResourceDefinition(workflowModule.convertId(process.getProContext2()));
			workflowModule.setLanguage(workflowModule.getCatalog(resourceDefinition));
		}

		// add the fields of the IResourceDefinition object:
		// first all the simple types and then the complex ones with their sub fields
		Set vdpFieldsSet = new HashSet();
		Collection<IProperty> properties = workflowModule.getProperties(workflowContext, resourceDefinition);

		// first handling all simple types		
		for (IProperty property : properties) {
			Collection colsFields = new ArrayList();
			VDPField vdpField = buildVDPFieldFromIProperty(property, colsFields);
			if (vdpField != null) {
				// Only properties without sub-fields are kept in this pass. Complex properties are
				// built again in the second loop, so buildVDPFieldFromIProperty runs twice for
				// each of them.
				if (colsFields.isEmpty() && !vdpFieldsSet.contains(property.getName())) {
					vdpFieldsSet.add(vdpField.getFldName());
					definition.add(vdpField);
				}
			}
		}
		// second handling complex types
		for (IProperty property : properties) {
			Collection colsFields = new ArrayList();
			VDPField vdpField = buildVDPFieldFromIProperty(property, colsFields);
			if (vdpField != null) {
				// This second pass runs only after every simple field is in the set. A simple
				// field and a complex field with the same name therefore keep the simple one, and
				// the simple fields always come before the tables in the definition.
				if (!colsFields.isEmpty()&& !vdpFieldsSet.contains(property.getName())) {
					vdpFieldsSet.add(vdpField.getFldName());
					definition.add(vdpField);

					// add the subfields if the added field is a DTABLE
					Iterator iterCols = colsFields.iterator();
					VDPField subField;
					while (iterCols.hasNext()) {
						subField = (VDPField) iterCols.next();
						// The sub-field name is recorded so that a later top-level property with
						// the same name is skipped. The sub-field itself is still added even when
						// its name was already in the set.
						if (!vdpFieldsSet.contains(subField.getFldName())) {
							vdpFieldsSet.add(subField.getFldName());							
						}
						// Setting the table field marks this as a sub-field, which makes
						// createDocumentFieldValue ignore it unless a table line is given.
						subField.setDtbField(vdpField);
						definition.add(subField);

					}
				}
			}
		}

		log.info("getDefinition : operation done successfully");
		return definition;
	}

	private VDPTask buildVDPTaskFromITask(final ITask task) {
		VDPTask vdpTask = new VDPTask();
		vdpTask.setTasName(task.getName());
		vdpTask.setTasLabel(task.getLabel());
		vdpTask.setTasDelay(String.valueOf(this.getNbOfDays(task.getDelay())));
		return vdpTask;
	}

	private VDPField buildVDPFieldFromIProperty(final IProperty property,final Collection tableFields) throws Exception {
		VDPField vdpField = null;

		Property prop = (Property)property;
		
		vdpField = new VDPField();
		vdpField.setFldName(property.getName());
		vdpField.setFldLabel(property.getLabel());
		
		String type = null;
		boolean isMultiline = false;

		// The type codes are mapped to report type names read from the properties. Codes that are
		// not listed make the property be ignored, with a null return.
		switch (property.getType()) {
		case 1:
		case 2:
		case 12:
		case 13:
		case 16:
			type = props.getProperty("com.galtefen.report.parser.definition.vdpfield.type.number.value");
			break;
		case 3:
			type = props
					.getProperty("com.galtefen.report.parser.definition.vdpfield.type.text.value");
			break;
		case 4:
			type = props
					.getProperty("com.galtefen.report.parser.definition.vdpfield.type.date.value");
			break;
		case 6:
			type = props
					.getProperty("com.galtefen.report.parser.definition.vdpfield.type.period.value");
			break;
		case 7:
			type = props.getProperty("com.galtefen.report.parser.definition.vdpfield.type.text.value");
			break;			
		case 8:
			type = props.getProperty("com.galtefen.report.parser.definition.vdpfield.type.text.value");
			break;
		case 9:
			type = props.getProperty("com.galtefen.report.parser.definition.vdpfield.type.jnb.value");
			break;			
		case 100:
			IResourceDefinition resourceDefinition = property.getDefinition();
			Collection tableProperties;
			
			// This break leaves the switch, so the foreign-key and file checks below still run on
			// this property.
			if (resourceDefinition == null) {
			    // a relation property without definition references either an
			    // external element or a file: handle it as a text field
			    type = props.getProperty("com.galtefen.report.parser.definition.vdpfield.type.text.value");
			    isMultiline = true;
			    break;
			}			
			
			type = props.getProperty("com.galtefen.report.parser.definition.vdpfield.type.dtable.value");
			tableProperties = workflowModule
					.getProperties(workflowContext, resourceDefinition);

			// add in tableFields all the child fields of the field
			VDPField vdpSubField;
			Iterator iterTableProperties = tableProperties.iterator();
			while (iterTableProperties.hasNext()) {
				IProperty tableProperty = (IProperty) iterTableProperties.next();
				// the sub fields of a relation with a definition inside a table are not kept
				vdpSubField = buildVDPFieldFromIProperty(tableProperty, new ArrayList());
				if (vdpSubField != null)
					tableFields.add(vdpSubField);
			}
			break;
		default:
			// Unknown type in VDoc PropertyDefinition -> the property is ignored
			log.info("Property's type not supported : Property name = "
					+ property.getName() + " type = "
					+ property.getType());
			return null;
		}

		// These checks come after the switch on purpose and override its type. A file link becomes
		// the jnb type, and a foreign key without a definition becomes text, whatever the base
		// type was.
		if (DBFile.class.equals(prop.getForeignDomainClass())) {
		    type = props.getProperty("com.galtefen.report.parser.definition.vdpfield.type.jnb.value");
		} else if (prop.isForeignKey()&& prop.getDefinition()==null) {
			type = props.getProperty("com.galtefen.report.parser.definition.vdpfield.type.text.value");
		}
		
		vdpField.setFldType(type);
		// a field is multivalued if it is linked to a one to many relationship
		vdpField.setFldIsMultiValue(isMultiline?-1:0);
		vdpField.setFldIsList(vdpField.getFldIsMultiValue());
		return vdpField;
	}

	/**
	 * Method used to get the number of days in a time.
	 * 
	 * @param time
	 *            : value used to get the number of days corresponding to.
	 * @return the number of days corresponding to the time put in parameters.
	 */
	private int getNbOfDays(final long time) {
		// The time is taken in milliseconds and truncated to whole days. For example, 129600000 ms
		// is 36 hours, which gives 1 day.
		return (int) (time / 1000L / 3600L / 24L);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.galtefen.report.bridgemanager.Connector#getDocuments(com.galtefen.report.datamanager.DataManager,
	 *      com.galtefen.report.beans.VDPProcess, java.util.Collection,
	 *      java.util.Collection)
	 */
	public Collection getDocuments(final DataManager dm,
			final VDPProcess vdpprocess, final Collection vdptasks,
			final Collection vdpfields) throws Exception {

		// This is used only to parse the fixed default start date, so the pattern and the literal
		// must stay in the same day/month/year order.
		SimpleDateFormat dateformat = new SimpleDateFormat("dd/MM/yyyy");
		// default begin date (the 01/01/2006)
		Date begindate = dateformat.parse("01/01/2006");
		return getDocuments(dm, vdpprocess, vdptasks, vdpfields, begindate);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.galtefen.report.bridgemanager.Connector#getDocuments(com.galtefen.report.datamanager.DataManager,
	 *      com.galtefen.report.beans.VDPProcess, java.util.Collection,
	 *      java.util.Collection, java.util.Date)
	 */
	public Collection getDocuments(final DataManager dm,
			final VDPProcess vdpprocess, final Collection vdptasks,
			final Collection vdpfields, final Date begindate) throws Exception {
		return getDocuments(dm, vdpprocess, vdptasks, vdpfields, begindate,
				new Date());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.galtefen.report.bridgemanager.Connector#getDocuments(com.galtefen.report.datamanager.DataManager,
	 *      com.galtefen.report.beans.VDPProcess, java.util.Collection,
	 *      java.util.Collection, java.util.Date, java.util.Date)
	 */
	public Collection getDocuments(final DataManager dm,
			final VDPProcess vdpprocess, final Collection vdptasks,
			final Collection vdpfields, final Date begindate, final Date endDate)
			throws Exception {
		// The last argument is an index, not a count. The full overload passes last minus first as
		// the page size, so 0 to 100 asks for 100 documents.
		return getDocuments(dm, vdpprocess, vdptasks, vdpfields, begindate,
				endDate, 0, DEFAULT_NB_DOC_MAX);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.galtefen.report.bridgemanager.Connector#getDocuments(com.galtefen.report.datamanager.DataManager,
	 *      com.galtefen.report.beans.VDPProcess, java.util.Collection,
	 *      java.util.Collection, java.util.Date, int, int)
	 */
	public Collection getDocuments(final DataManager dm,
			final VDPProcess vdpprocess, final Collection vdptasks,
			final Collection vdpfields, final Date begindate,
			final int indexFirstDoc, final int indexLastDoc) throws Exception {
		return getDocuments(dm, vdpprocess, vdptasks, vdpfields, begindate,
				new Date(), indexFirstDoc, indexLastDoc);

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.galtefen.report.bridgemanager.Connector#getDocuments(com.galtefen.report.datamanager.DataManager,
	 *      com.galtefen.report.beans.VDPProcess, java.util.Collection,
	 *      java.util.Collection, java.util.Date, java.util.Date, int, int)
	 */
	public Collection getDocuments(final DataManager dm,
						final VDPProcess process, final Collection vdptasks,
						final Collection vdpfields, final Date begindate,final Date endDate,
						final int indexFirstDoc, final int indexLastDoc) throws Exception {
		
		log.info("get documents of process" + process.getProName() + "from server"
				+ process.getVdpserver().getSvrName());

		// init the vectors
		Collection documents = new ArrayList();		
		PInstance pInstance = null;
		VDPTask vdpTask;

		Map vdptasksMap = new HashMap();
		// to get the vdpTask and the id of the task from its name
		Iterator iterTasks = vdptasks.iterator();
		while (iterTasks.hasNext()) {
			vdpTask = (VDPTask) iterTasks.next();
			vdptasksMap.put(vdpTask.getTasName(), vdpTask);
		}
		IWorkflow workflow = null;
		Collection iResources = null;		
		//If process context 1 is STORAGE_CATALOG then IResourceDefinition else workflow
		if (!StringUtils.equals(process.getProContext1(),STORAGE_CATALOG_CONTEXT)){
			// get the workflow from its id
			workflow = workflowModule.getWorkflow(workflowModule.convertId(process.getProContext2()));
			workflowModule.setLanguage(workflow.getCatalog());
			// get the workflow instances of the process
			iResources = workflowModule
					.getWorkflowInstancesByStartDateOffset(workflow, begindate,
							endDate, indexFirstDoc, indexLastDoc
									- indexFirstDoc);
		}else{
			//Get IResourceDefinition
			IResourceDefinition resourceDefinition = workflowModule.getResourceDefinition(workflowModule.convertId(process.getProContext2()));
			workflowModule.setLanguage(workflowModule.getCatalog(resourceDefinition));
			
			// get the resources of the process
			iResources = workflowModule
					.getResourcesByStartDateOffset(resourceDefinition, begindate,
							endDate, indexFirstDoc, indexLastDoc
									- indexFirstDoc);
		}
		
		
		Iterator resourceIterator = iResources.iterator();
		while (resourceIterator.hasNext()) {
			IResource resource = (IResource) resourceIterator.next();
			// create a PINSTANCE with all the informations of the
			// resource
			pInstance = createPInstance(dm, resource, workflow, process);

			// add all the fields of the PINSTANCE (DTABLE sub fields are
			// handled by their table field)
			Iterator iterFields = vdpfields.iterator();
			VDPField field;
			while (iterFields.hasNext()) {
				field = (VDPField) iterFields.next();
				createDocumentFieldValue(dm, pInstance, field, resource, null);
			}

			// add the history of the document
			createDocumentHistories(dm, pInstance, resource);

			// add all the TINSTANCE object linked to the PINSTANCE
			if (resource instanceof IWorkflowInstance){
				createDocumentTInstances(dm, pInstance, vdptasksMap,(IWorkflowInstance) resource);
			}
			
			// The edit transaction is committed after each document and a new one is opened. This
			// keeps each document's values in their own transaction. A failed commit stops the
			// import with its cause.
			try {
				dm.endEditMode(true);
				dm.beginEditMode();
			} catch (Exception e) {
				log.error("failed to store a document : "
						+ "unable to comit a transaction", e);
				throw e;
			}

			// the IReportMessagesManager is able to get the incoming MessageEvents 
			// and to display them
			String message = "document parsed";
			MessageEvent event = new MessageEvent(pInstance, Level.INFO,MessageEvent.ACTION_CREATE,message);
			fireMessage(event);	
			documents.add(pInstance);

			// The instance is already held in documents. Clearing the local variable drops only
			// this reference before the next iteration.
			pInstance = null;
		}

		log.info("getDocuments : operation done successfully");
		workflow = null;
		iResources = null;
		return documents;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.galtefen.report.bridgemanager.Connector#getDocumentsCount(com.galtefen.report.beans.VDPProcess,
	 *      java.util.Date, java.util.Date)
	 */
	public int getDocumentsCount(final VDPProcess process,
			final Date begindate, final Date endDate) throws Exception {
		//If process context 1 is STORAGE_CATALOG then IResourceDefinition else workflow
		if (!StringUtils.equals(process.getProContext1(),STORAGE_CATALOG_CONTEXT)){
			// get the workflow from its id
			IWorkflow workflow = workflowModule.getWorkflow(workflowModule.convertId(process.getProContext2()));
			// count the workflow instances of the process
			return workflowModule.getNbWorkflowInstancesByStartDate(workflow,
					begindate, endDate);
		}else{
			// get the IResourceDefinition from its id
			IResourceDefinition resourceDefinition = workflowModule.getResourceDefinition(workflowModule.convertId(process.getProContext2()));
			// count the resources of the process
			return workflowModule.getNbResourcesByStartDate(resourceDefinition,begindate,endDate);
		}

	}

	/**
	 * Method used to create the PINSTANCE object relative to a
	 * resource.
	 * 
	 * @param resource
	 *            : resource corresponding to the document to parse.
	 * @param workflow
	 *            : workflow corresponding to the resource and the
	 *            VDPProcess, or null for a storage resource.
	 * @param process
	 *            : VDPProcess corresponding to the resource.
	 * @return the pInstance corresponding to the resource in
	 *         parameters and the VDPProcess
	 */
	private PInstance createPInstance(final DataManager dm,
			final IResource resource, final IWorkflow workflow,
			final VDPProcess process) throws Exception {
		PInstance pInstance = new PInstance();

		// the document id can be different according to where the document comes from:
		// an imported document keeps its original id in the oldId
		String id = ((Object) resource.getId()).toString();
		if ( resource instanceof WorkflowInstance && ((WorkflowInstance)resource).getOldId()!= null )
			id = ((WorkflowInstance)resource).getOldId();
		else if (  resource instanceof Resource && ((Resource)resource).getOldId()!= null )
			id = ((Resource)resource).getOldId();
			
		
		pInstance.setInsDocumentId(id);

		pInstance.setInsProtocolUri(workflowModule.getProtocolURI(resource));
		pInstance.setInsRef(resource.getName());
		// Version, delay and states exist only for workflow instances. Storage resources reach
		// here with a null workflow.
		if (workflow!=null) pInstance.setInsVersion(workflow.getVersionNumber());
		pInstance.setInsTitle((String) resource.getValue("sys_Title"));
		pInstance.setInsCreationDate(resource.getCreatedDate());
		pInstance.setInsCreationFullName(resource.getCreatedBy().getFullName());
		pInstance.setInsCreationDisplayName(resource.getCreatedBy().getFullName());
		if (workflow!=null) {
			pInstance.setInsDelay(new BigInteger(String.valueOf(this
				.getNbOfDays(workflow.getDelay()))));
			
			
			Object processState = resource.getValue("ProcessState");
			Object documentState = resource.getValue("DocumentState");
			
	        // States are copied only when they are strings. Other value types are left unset.
	        if (processState != null && (processState instanceof String)) {
	            pInstance.setInsProcessState((String)processState);
	        }
	        
	        if (documentState != null && (documentState instanceof String)) {
	            pInstance.setInsDocState((String)documentState);
	        }			
			
		}
		
		PInstance ppinstance = null;
		try {
			// get a PINSTANCE with the same Document ID
			ppinstance = dm.getPinstanceByDocId(process, pInstance
					.getInsDocumentId());
			if (ppinstance != null) {				
				dm.deleteDocument(ppinstance);
				ppinstance = null;
			}
			// create the PINSTANCE into the data manager			
			dm.createPinstance(process, pInstance);			

		} catch (Exception e) {
			log.error("failed to create PInstance", e);
			throw e;
		}

		return pInstance;
	}

	/**
	 * Method used to create the FvalXXX objects linked to a PINSTANCE and
	 * corresponding to a resource and a field.
	 * 
	 * @param pInstance :
	 *            PINSTANCE linked to the value to create.
	 * @param field :
	 *            VDPField linked to the value to create.
	 * @param resource :
	 *            resource holding the value.
	 * @param dtLine :
	 *            table line of the value, or null for a top level field.
	 * @throws Exception
	 */
	private void createDocumentFieldValue(final DataManager dm,
			final PInstance pInstance, final VDPField field,final IResource resource, final DTLine dtLine) throws Exception {

		// Sub-fields of a table are written only through their table field, which passes the
		// current line. When a table sub-field arrives here at the top level with no line, it is
		// skipped so that it is not stored twice.
		if (field.getDtbField() != null && (dtLine==null)) return;

		// The multivalue test must come before the type checks. A list field is stored as table
		// lines whatever its declared type, and a relation without a definition gets the text type
		// with multivalue -1, so it ends up here.
		if (field.getFldIsMultiValue()==-1) {
			// ********************
			// 1) create the values of the list field
			createListField(dm, pInstance, field, resource, dtLine);
		} else if (field.getFldType().equals("DTB")) {
			// ********************
			// 1) create as many DTLine objects as necessary			
			createTableField(dm, pInstance, field, resource);

		} else if (field.getFldType().equals("TXT")) {
			// ********************
			// 2) create a text value with the field value
			createTextField(dm, pInstance, field, resource,dtLine);

		} else if (field.getFldType().equals("NUM")) {
			// ********************
			// 3) create a number value with the field value
			createNumberField(dm, pInstance, field, resource,dtLine);

		} else if (field.getFldType().equals("DAT")) {
			// ********************
			// 4) create a date value with the field value
			createDateField(dm, pInstance, field, resource,dtLine);

		} else if (field.getFldType().equals("PER")) {
			// ********************
			// 5) create a period value with the field value
			createPeriodField(dm, pInstance, field, resource,dtLine);

		}

	}

	private void createDateField(final DataManager dm,
			final PInstance pInstance, final VDPField field,
			final IResource resource, final DTLine dtLine)
			throws Exception{
		try {
			Object value;
			
			// retrieve the value of the field    
			value = resource.getValue(field.getFldName());			

			if (dtLine == null) {
				FValDat fvaldat = new FValDat();
				// The cast throws if the stored value is not a Date. A null value is stored as a
				// null date.
				fvaldat.setFvlDat((Date) value);
				dm.createFvalDat(pInstance, field, fvaldat);
				fvaldat = null;
				
			} else {
				CValDat cvaldat = new CValDat();
				cvaldat.setCvlDat((Date) value);
				dm.createCvalDat(pInstance, field, dtLine, cvaldat);
				cvaldat = null;
			}
		} catch (Exception e) {
			log.error("failed to create valDat", e);
			throw new Exception("fail to create ValDat on field : "
					+ field.getFldName(), e);
		}
	}

	private void createNumberField(final DataManager dm,
			final PInstance pInstance, final VDPField field,
			final IResource resource, final DTLine dtLine)
			throws Exception{
		try {
			Object value;
			
			// retrieve the value of the field    	
			value = resource.getValue(field.getFldName());
			
			BigDecimal bigDec = null;

			// convert the value in a BigDecimal, if this value isn't a Boolean
			// (no booleans in REPORT : they are transformed into BigDecimal too)
			if (value instanceof Boolean) {
				// Booleans are stored as numbers, 1 for true and 0 for false. A null value is
				// stored as a null number.
				bigDec = new BigDecimal(((Boolean) value).booleanValue() ? 1 : 0);
			} else if (value!=null) {
				// Any other value is converted through its toString form. A string that is not a
				// number makes the BigDecimal constructor throw, and that is rethrown with the
				// field name.
				bigDec = new BigDecimal(value.toString());
			} 			

			if (dtLine == null) {
				FValNum fvalnum = new FValNum();
				fvalnum.setFvlNum(bigDec);
				dm.createFvalNum(pInstance, field, fvalnum);
				fvalnum = null;
			} else {
				CValNum cvalnum = new CValNum();
				cvalnum.setCvlNum(bigDec);
				dm.createCvalNum(pInstance, field, dtLine, cvalnum);
				cvalnum = null;
			} 
		} catch (Exception e) {
			log.error("failed to create ValNum", e);
			throw new Exception("fail to create ValNum on field : "
					+ field.getFldName(), e);

		}
	}

	private void createTextField(final DataManager dm,
			final PInstance pInstance, final VDPField field,
			final IResource resource, final DTLine dtLine)
			throws Exception{

		try {
			Object value;
			
			// retrieve the value of the field
			value = resource.getValue(field.getFldName());
			
			String valueToString;
			// get the corresponding string according to the value type
			valueToString = getStringFromResourceValue(value);

			if (dtLine == null) {
				FValTxt fvaltxt = new FValTxt();				
				fvaltxt.setFvlTxt(valueToString);
				dm.createFvalTxt(pInstance, field, fvaltxt);
				fvaltxt = null;
			} else {
				CValTxt cvaltxt = new CValTxt();				
				cvaltxt.setCvlTxt(valueToString);
				dm.createCvalTxt(pInstance, field, dtLine, cvaltxt);
				cvaltxt = null;
			}
		} catch (Exception e) {
			log.error("fail to create valTxt", e);
			throw new Exception("fail to create ValTxt on field : "
					+ field.getFldName(), e);
		}
	}

	private void createTableField(final DataManager dm,
			final PInstance pInstance, final VDPField field,final IResource resource)
			throws Exception {
		DTLine dtLine;
		Collection subFields;
		Iterator iterLines = resource.getLinkedResources(
				field.getFldName()).iterator();
		IResource subResource;
		int index = 0;
		while (iterLines.hasNext()) {
			subResource = (IResource) iterLines.next();
			dtLine = new DTLine();
			// Lines are numbered from 0 in the order of the linked resources. Each sub-field value
			// is written against the line of its own sub-resource.
			dtLine.setDtlIdNum(new BigInteger(String.valueOf(index)));
			try {
				dm.createDTLine(pInstance, field, dtLine);
			} catch (Exception e) {
				log.error("failed to create DTLine", e);
				throw e;
			}

			// add a value for each subfield of the table
			subFields = field.getDtbFields();
			Iterator iterSubFields = subFields.iterator();
			VDPField subField;
			while (iterSubFields.hasNext()) {
				subField = (VDPField) iterSubFields.next();
				createDocumentFieldValue(dm, pInstance, subField,
						subResource, dtLine);
			}

			dtLine = null;
			index = index + 1;
		}		
	}

	
	private void createListField(final DataManager dm,
			final PInstance pInstance, final VDPField field,
			final IResource resource, final DTLine dtLine)
			throws Exception{
		
		// retrieve the value of the field	
		Collection collection =(Collection)resource.getValue(field.getFldName());
		
		if ( collection!=null ) {
			if (dtLine!=null) {
				// inside a table line all the values are joined into a single text value

					String value;
					String values = new String();				
					
					Iterator iterList = collection.iterator();
					boolean first = true;
					while ( iterList.hasNext() ) {
						value = getStringFromResourceValue(iterList.next());
						// every value but the first one gets a separator, even after an empty first value
						if ( first )
							values+= value;
						else 
							values+= props.getProperty("com.galtefen.report.parser.document.vdpfield.dtable.multivaluelist.separator")+value;
						first = false;
					}
					
				try {
					CValTxt cvaltxt = new CValTxt();
					cvaltxt.setCvlTxt(values);
					dm.createCvalTxt(pInstance, field, dtLine, cvaltxt);
					cvaltxt = null;
				} catch (Exception e) {
					log.error("fail to create valTxt", e);
					throw new Exception("fail to create ValTxt on field : "
							+ field.getFldName(), e);
				}									
			} else if 	( collection.isEmpty() ) {				
				DTLine dtline = new DTLine();
				dtline.setDtlIdNum(BigInteger.ZERO);
				try {
					dm.createDTLine(pInstance, field, dtline);
				} catch (Exception e) {
					log.error("failed to create DTLine", e);
					throw e;
				}					
				try {
					CValTxt cvaltxt = new CValTxt();
					cvaltxt.setCvlTxt("");
					dm.createCvalTxt(pInstance, field, dtline, cvaltxt);
					cvaltxt = null;
					dtline=null;
				} catch (Exception e) {
					log.error("fail to create valTxt", e);
					throw new Exception("fail to create ValTxt on field : "
							+ field.getFldName(), e);
				}				
				
			} else {
				
				String value;
				Iterator iterList = collection.iterator();
				int index=0;
				while ( iterList.hasNext() ) {
					value = getStringFromResourceValue(iterList.next());
					DTLine dtline = new DTLine();
					// Each list value gets its own line, numbered from 0 in the order of
					// iteration.
					dtline.setDtlIdNum(new BigInteger(String.valueOf(index)));
					try {
						dm.createDTLine(pInstance, field, dtline);
					} catch (Exception e) {
						log.error("failed to create DTLine", e);
						throw e;
					}					
					try {
						CValTxt cvaltxt = new CValTxt();
						cvaltxt.setCvlTxt(value);
						dm.createCvalTxt(pInstance, field, dtline, cvaltxt);
						cvaltxt = null;
						dtline=null;
						index++;						
					} catch (Exception e) {
						log.error("fail to create valTxt", e);
						throw new Exception("fail to create ValTxt on field : "
								+ field.getFldName(), e);
					}
					
				}
			}

		}
	}
	
	private void createPeriodField(final DataManager dm,
			final PInstance pInstance, final VDPField field,final IResource resource,
			final DTLine dtLine) throws Exception {
		try {
			Object value;
			
			// retrieve the value of the field  
			value = resource.getValue(field.getFldName());

			if (dtLine == null) {
				FValPer fvalper = new FValPer();
				if (value!=null) {
					// The cast throws if the value is not a Period. A null value stores a period
					// with no begin and no end.
					Period period = (Period) value;
					fvalper.setFvlBegin(period.getStartDate());
					fvalper.setFvlEnd(period.getEndDate());
				}
				dm.createFvalPer(pInstance, field, fvalper);
				fvalper = null;
			} else {
				CValPer cvalper = new CValPer();
				if (value!=null) {
					Period period = (Period) value;
					cvalper.setCvlBegin(period.getStartDate());
					cvalper.setCvlEnd(period.getEndDate());
				}
				dm.createCvalPer(pInstance, field, dtLine, cvalper);
				cvalper = null;
			}
		} catch (Exception e) {
			log.error("failed to create ValPer", e);
			throw new Exception("fail to create ValPER on field : "
					+ field.getFldName(), e);
		}
	}
	
	/*
	 * Returns a string from the resource value type 
	 */
	private String getStringFromResourceValue(Object value) {
		// The order of these checks matters. The specific types come before the generic URI
		// fallback, and null maps to an empty string.
		if ( value instanceof User ) {
			return ((User) value).getFullName();
		} else if ( value instanceof DBFile ) {
			return ((DBFile) value).getName();
		} else if ( value instanceof ExternalElement ) {
			return ((ExternalElement) value).getLabel();
		} else if ( value instanceof WorkflowInstance ) {			
			return "WorkflowInstance:" + ((Object) ((WorkflowInstance) value).getId()).toString();
		} else if ( value instanceof String ) {			
			return (String)value;
		} else if ( value!=null ) {
			// This can return null for an unsupported type. The null is then stored as the text
			// value, and the type is logged.
			String uri =  ProtocolURIHelper.getResourceUri(value);
			if (uri == null)
				log.info("Value type not supported : " + value.getClass().getName());
			return uri;
		} else {
			return new String();
		}
	}

	/**
	 * Method used to create the TINSTANCE objects linked to the PINSTANCE and
	 * corresponding to the manual task instances related to the workflowInstance
	 * in parameters.
	 * 
	 * @param pInstance :
	 *            PINSTANCE linked to the TInstance to create.
	 * @param vdptasksMap :
	 *            map used to get the vdptask from the task name.
	 * @param workflowInstance :
	 *            Workflow instance to get TaskInstances from.             
	 */
		private void createDocumentTInstances(final DataManager dm,
			final PInstance pInstance, final Map vdptasksMap,
			final IWorkflowInstance workflowInstance) throws Exception {
		// get the manual task instances of the document
		Collection taskInstances = workflowModule
				.getManualTaskInstances(workflowContext,workflowInstance);
		ITaskInstance taskInstance;
		VDPTask vdpTask;
		TInstance tInstance;
		Iterator iterTaskInstances = taskInstances.iterator();
		while (iterTaskInstances.hasNext()) {
			taskInstance = (ITaskInstance) iterTaskInstances.next();
			// Task instances whose task name is not among the requested tasks are skipped.
			vdpTask = (VDPTask) vdptasksMap.get(taskInstance.getTask()
					.getName());
			if (vdpTask != null) {
				// create the TINSTANCE and add it to the DM
				tInstance = new TInstance();
				tInstance.setTadBegin(taskInstance.getCreatedDate());
				// the duration is only known for a task which was started and ended
				    if ((taskInstance.getCreatedDate()!=null) && (taskInstance.getEndedDate()!=null))
						tInstance.setTadDuration(new BigInteger(String
							.valueOf(this.getNbOfDays(taskInstance
									.getEndedDate().getTime()
									- taskInstance.getCreatedDate()
											.getTime()))));
				try {
					dm.createTinstance(pInstance, vdpTask, tInstance);
					tInstance = null;
				} catch (Exception e) {
					log.error("failed to create TInstance", e);
					throw e;
				}
			}
		}
	}

	/**
	 * Method used to create the Histories objects linked to the PINSTANCE and
	 * corresponding to the History of the resource in parameters.
	 * 
	 * @param pInstance :
	 *            PINSTANCE associated to history.
	 * @param resource :
	 *            resource to get the history from.             
	 */
	private void createDocumentHistories(final DataManager dm,
			final PInstance pInstance, final IResource resource) throws Exception {
		// no history if no history got 
		if (resource.getHistory()==null) return;   

		History history;
		Collection entries = resource.getHistory().getEvents();
		
		String language=null;
		// The language is left null for other resource types, and labels are then requested with a
		// null language.
		if ( resource instanceof WorkflowInstance ) {
			language = ((WorkflowInstance)resource).getCatalog().getDefaultLanguage();
		} else if ( resource instanceof Resource ) {
			language = ((Resource)resource).getCatalog().getDefaultLanguage();
		}
		
		Iterator iterator = entries.iterator();

		while (iterator.hasNext()) {
			IResourceHistory.IEvent event = (IResourceHistory.IEvent)iterator.next();
			history = new History();
						
			history.setHisDate(event.getDate());
			// The full name is used for both the full and the display name.
			history.setHisOpeFullName(event.getFulfiller().getFullName());
			history.setHisOpeDisplayName(event.getFulfiller().getFullName());
			// get the label of the action
			history.setHisAction(event.getLabel(language));
			history.setHisTask(event.getSource());
			// State at the time of each event is not available here, so a fixed marker is stored.
			history.setHisDocState("UNKNOWN");
			history.setHisProState("UNKNOWN");
			try {
				dm.createHistory(pInstance, history);
				history = null;
			} catch (Exception e) {
				log.error("failed to create History", e);
				throw e;
			}
		}
	}

	/**
	 * @return the workflow module used by the connector
	 */
	public IReportWorkflowModule getWorkflowModule() {
		return workflowModule;
	}

	/**
	 * @return the workflow context used by the connector
	 */
	public IContext getWorkflowContext() {
		return workflowContext;
	}

}
