/*
 * Scans every application class that the F4FApp reports and turns what it finds into records held
 * by the config manager's bean-and-validator manager. populateBeansFromAnnotations reads each
 * class's annotations by substring match on the type name and registers one Spring3BeanInfo per
 * annotated class. populateValidatorsFromAnnotations reads each field's annotations and registers
 * one SpringValidator per field that carries a recognized constraint. Each pass runs only when its
 * config manager flag is on, and an exception ends that pass with a warning, keeping whatever was
 * registered before it.
 */
package com.ibm.appscan.frameworks.handlers.spring3;

import com.ibm.appscan.frameworks.handlers.spring3.SpringValidator.SpringValidatorType;
import com.ibm.appscan.frameworks.highlevelapi.F4FApp;
import com.ibm.appscan.frameworks.util.Messages;
import com.ibm.appscan.taint.util.logging.TaintLogger;
import com.ibm.wala.classLoader.IClass;
import com.ibm.wala.classLoader.IField;
import com.ibm.wala.types.annotations.Annotation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * Populates beans based on annotations into BeanManager
 *
 */
public class SpringAnnotationManager {

	/**
	 * Source of the application classes and of their class and field annotations.
	 */
	private F4FApp f4fApp;
	/**
	 * Supplies the enable flags and the bean-and-validator manager that receives every bean and
	 * validator built here.
	 */
	private SpringConfigManager configManager;

	public SpringAnnotationManager(F4FApp app, SpringConfigManager configManager) {
		this.f4fApp = app;
		this.configManager = configManager;
	}

	/**
	 * Scans the application for annotations & populates bean mgr

	 */
	public void populateBeansFromAnnotations() {

		// With auto bean discovery off, nothing is scanned and no annotation beans are registered.
		if (!this.configManager.isAutoBeanDiscoveryEnabled()) {
			TaintLogger.i().getLogger().info(Messages.getString("framework.failure.unrecognized", "annotations"));
			return;
		}
		
		// One try around the whole loop, so a failure on one class skips all classes after it.
		try {
			TaintLogger.i().getLogger().info(Messages.getString("framework.examine", "beans using annotations"));
		
			Iterator<IClass> theClassesIterator;
			IClass currentClass;
			Collection<IClass> theClasses = f4fApp.getAllApplicationClasses();
			theClassesIterator = theClasses.iterator();
			while (theClassesIterator.hasNext()) {
				currentClass = theClassesIterator.next();
				TaintLogger.i().getLogger().info(Messages.getString("framework.class.found", currentClass.getName().toString()));

				// Only classes with at least one annotation, of any kind, go on to become beans.
				final Collection<Annotation> classAnnotations = f4fApp.getClassAnnotations(currentClass);
				// Skip classes without annotations
				if (classAnnotations.isEmpty())
					continue;
	
				Iterator<Annotation> theAnnotationsIterator;
	
				// Per-class state, reset for each class, collected from the annotation loop and
				// then used to build the bean.
				String beanName = null;
				SpringBeanScope beanScope = null;
				boolean isController = false;
				boolean isEntryPoint = false;
				boolean isRestController = false;
				String theControllerURL = null;
				Annotation annot;
				theAnnotationsIterator = classAnnotations.iterator();
				while (theAnnotationsIterator.hasNext()) {
					annot = theAnnotationsIterator.next();
					String theAnnotTypeName = annot.getType().toString();
					// Checks are substring tests on the type name, and the first matching branch
					// wins. A Named "value" replaces the name derived from the class.
					if (theAnnotTypeName.contains("javax/inject/Named")) {
						TaintLogger.i().getLogger().info(Messages.getString("framework.annotation.found", theAnnotTypeName));
						if (annot.getNamedArguments().size() != 0) {
							// The "value" argument is taken as the whole bean name
							if (annot.getNamedArguments().get("value") != null)
								beanName = annot.getNamedArguments().get("value").toString();
						}
						continue;
					}
					// These stereotype annotations change no flag. The class still becomes a bean
					// because it has an annotation.
					if (theAnnotTypeName.contains("Component") || theAnnotTypeName.contains("Repository") || theAnnotTypeName.contains("Service") || theAnnotTypeName.contains("Bean")) {
						continue;
					}
					// A RestController type name also contains "Controller", so it sets both
					// isController and isRestController.
					if (theAnnotTypeName.contains("Controller")) {
						TaintLogger.i().getLogger().info(Messages.getString("framework.annotation.found", theAnnotTypeName));
						isController = true;
						if (theAnnotTypeName.contains("RestController"))
							isRestController = true;
						continue;
					}
					// If the class has more than one matching annotation, the last one read sets
					// the URL.
					if (theAnnotTypeName.contains("RequestMapping")){
						TaintLogger.i().getLogger().info(Messages.getString("framework.annotation.found", theAnnotTypeName));
						isEntryPoint = true;
						// Without a "value" (or "path") argument the controller URL stays null.
						Object theMapping = annot.getNamedArguments().get("value") != null ? annot.getNamedArguments().get("value") : annot.getNamedArguments().get("path");
						if(theMapping != null)
							theControllerURL = Util.cleanString(theMapping.toString());
						continue;
					}
					// No "value" argument leaves the scope null, and the default below then
					// applies.
					if (theAnnotTypeName.contains("Scope")) {
						TaintLogger.i().getLogger().info(Messages.getString("framework.annotation.found", theAnnotTypeName));
						if (annot.getNamedArguments().get("value") != null)
							beanScope = getBeanScopeFromAnnotation(annot.getNamedArguments().get("value").toString());
					}
				}
	
				// The name comes from the WALA type name: slashes become dots and the first
				// character is dropped, so Lcom/acme/Foo becomes com.acme.Foo.
				if (beanName == null) {
					beanName = currentClass.getName().toString();
					beanName = beanName.replace("/", ".").substring(1);
				}
				// Singleton is the default when no Scope annotation gave a value.
				if (beanScope == null)
					beanScope = SpringBeanScope.Singleton;
				TaintLogger.i().getLogger().info(Messages.getString("framework.bean.found",
						"name=" + beanName + " class=" + currentClass.getName().toString() + " scope=" + beanScope.name().toString()));
				// Built for every annotated class, even when none of the annotations matched a
				// branch above, in which case all flags are false and the URL is null.
				Spring3BeanInfo bean = new Spring3BeanInfo(beanName, currentClass, beanScope, isController, isRestController, isEntryPoint, theControllerURL);
				this.configManager.getBeanAndValidatorManager().addBean(bean);				
			}
	
		}
		catch (Exception e) {
			TaintLogger.i().getLogger().warn(Messages.getString("framework.handler.exception", e.toString() + Messages.getTraceFromException(e)));
		}

	}
	
	/**
	 * The case-sensitive substring checks run in the order shown. For example, "request" maps to
	 * Request, and an unrecognized value such as "thread" falls through to Singleton with a
	 * warning.
	 */
	private SpringBeanScope getBeanScopeFromAnnotation(String annotationStr){
		SpringBeanScope beanScope = null;	
		if (annotationStr.contains("singleton"))
			beanScope = SpringBeanScope.Singleton;
		else if (annotationStr.contains("prototype"))
			beanScope = SpringBeanScope.Prototype;
		else if (annotationStr.contains("request"))
			beanScope = SpringBeanScope.Request;
		else if (annotationStr.contains("session"))
			beanScope = SpringBeanScope.Session;
		else if (annotationStr.contains("globalSession"))
			beanScope = SpringBeanScope.GlobalSession;
		else {
			beanScope = SpringBeanScope.Singleton; // in Spring beans are singleton by default
			TaintLogger.i().getLogger().warn(Messages.getString("framework.unknown.scope", annotationStr));
		}
		return beanScope;
	}

	/**
	 * Scans the application for validator annotations
	 */
	public void populateValidatorsFromAnnotations(){

		// Validator scanning is skipped entirely unless JSR-303 bean validation is enabled.
		if (!this.configManager.isJSR303BeanValidatorEnabled()) {return;}

		
		TaintLogger.i().getLogger().info(Messages.getString("framework.examine", "validators using annotations"));

		Iterator<IClass> theClassesIterator;
		Iterator<IField> theFieldsIterator;
		Iterator<Annotation> theAnnotationsIterator;
		IClass currentClass;
		IField currentField;
		Collection<IField> clazzFields = new ArrayList<IField>();
		Collection<IClass> theClasses;
		Collection<Annotation> fieldAnnotations;
		Annotation annot;

		// An exception on any class or field ends the scan. Validators already added stay
		// registered.
		try {
			theClasses = f4fApp.getAllApplicationClasses();
			theClassesIterator = theClasses.iterator();
			while (theClassesIterator.hasNext())  
			{
				currentClass =  theClassesIterator.next();
				TaintLogger.i().getLogger().info(Messages.getString("framework.class.found", currentClass.getName().toString()));

				clazzFields.clear();
				// The collection is replaced by the current class's fields for each class.
				clazzFields = currentClass.getAllFields();
				theFieldsIterator = clazzFields.iterator();
				while (theFieldsIterator.hasNext())  
				{
					currentField =  theFieldsIterator.next();
					fieldAnnotations = this.f4fApp.getFieldAnnotations(currentField);
					// Fields with no annotation collection are skipped. An empty collection just
					// leaves validatorType null.
					if (fieldAnnotations == null) continue;
					theAnnotationsIterator = fieldAnnotations.iterator();
					// Per-field state. A later matching annotation overwrites the type, while the
					// parameter keeps any earlier value. With @Max(5) @NotNull, for example, the
					// result is type NOTNULL with parameter "5".
					SpringValidatorType validatorType = null;
					String validatorParam = null;
					while (theAnnotationsIterator.hasNext())  
					{
						annot =  theAnnotationsIterator.next();
						TaintLogger.i().getLogger().info(Messages.getString("framework.examine", annot.getType().toString()));
						// Each annotation matches at most one branch, in this order. NotEmpty is
						// tested before NotNull and Valid is tested last, so earlier names take
						// precedence when a type name contains several of them.
						if (annot.getType().toString().contains("NotEmpty")){
							TaintLogger.i().getLogger().info(Messages.getString("framework.annotation.found", annot.getType().toString()));
							validatorType = SpringValidatorType.VALIDATOR_NOTEMPTY;
							continue;
						}
						if (annot.getType().toString().contains("NotNull")){
							TaintLogger.i().getLogger().info(Messages.getString("framework.annotation.found", annot.getType().toString()));
							validatorType = SpringValidatorType.VALIDATOR_NOTNULL;
							continue;
						}
						if (annot.getType().toString().contains("Range")){
							TaintLogger.i().getLogger().info(Messages.getString("framework.annotation.found", annot.getType().toString()));
							validatorType = SpringValidatorType.VALIDATOR_RANGE;
							continue;						
						}
						if (annot.getType().toString().contains("Max")){
							TaintLogger.i().getLogger().info(Messages.getString("framework.annotation.found", annot.getType().toString()));
							validatorType = SpringValidatorType.VALIDATOR_MAX;
							// When the annotation has any named arguments, the "value" argument
							// becomes the parameter. With none, the type is still recorded and a
							// warning is logged.
							if (annot.getNamedArguments().size() != 0) {
								validatorParam = annot.getNamedArguments().get("value").toString();
								TaintLogger.i().getLogger().info(Messages.getString("framework.annotation.found", "value=" + validatorParam));
							} else {
								TaintLogger.i().getLogger().warn(Messages.getString("framework.failure.validator", validatorType.name()));
							}
							continue;
						}
						if (annot.getType().toString().contains("Min")){
							TaintLogger.i().getLogger().info(Messages.getString("framework.annotation.found", annot.getType().toString()));
							validatorType = SpringValidatorType.VALIDATOR_MIN;
							if (annot.getNamedArguments().size() != 0) {
								validatorParam = annot.getNamedArguments().get("value").toString();
								TaintLogger.i().getLogger().info(Messages.getString("framework.annotation.found", "value=" + validatorParam));
							} else {
								TaintLogger.i().getLogger().warn(Messages.getString("framework.failure.validator", validatorType.name()));
							}
							continue;
						}
						if (annot.getType().toString().contains("Size")){
							TaintLogger.i().getLogger().info(Messages.getString("framework.annotation.found", annot.getType().toString()));
							validatorType = SpringValidatorType.VALIDATOR_SIZE;
							// Size takes one bound as its parameter: max if present, else min,
							// else message. For @Size(min=2, max=10) the parameter is "10".
							if (annot.getNamedArguments().size() != 0) {
								if (annot.getNamedArguments().get("max") != null) {
									validatorParam = annot.getNamedArguments().get("max").toString();
									TaintLogger.i().getLogger().info(Messages.getString("framework.annotation.found", "max=" + validatorParam));
								} else if (annot.getNamedArguments().get("min") != null) {
									validatorParam = annot.getNamedArguments().get("min").toString();
									TaintLogger.i().getLogger().info(Messages.getString("framework.annotation.found", "min=" + validatorParam));
								} else if (annot.getNamedArguments().get("message") != null) {
									validatorParam = annot.getNamedArguments().get("message").toString();
									TaintLogger.i().getLogger().info(Messages.getString("framework.annotation.found", "message=" + validatorParam));
								} else {
									TaintLogger.i().getLogger().warn(Messages.getString("framework.failure.validator", validatorType.name()));
								}								
							} else {
								TaintLogger.i().getLogger().warn(Messages.getString("framework.failure.validator", validatorType.name()));
							}
							continue;
						}
						if (annot.getType().toString().contains("NumberFormat")){
							TaintLogger.i().getLogger().info(Messages.getString("framework.annotation.found", annot.getType().toString()));
							validatorType = SpringValidatorType.VALIDATOR_NUMBERFORMAT;
							continue;
						}
						if (annot.getType().toString().contains("Valid")){
							TaintLogger.i().getLogger().info(Messages.getString("framework.annotation.found", annot.getType().toString()));
							validatorType = SpringValidatorType.VALIDATOR_VALID;
							continue;
						}

					} // theAnnotationsIterator

					// At most one validator per field, built from the last recognized annotation
					// on that field.
					if (validatorType != null) {
						SpringValidator validator = new SpringValidator(validatorType, validatorParam, currentField, currentClass);
						TaintLogger.i().getLogger().info(Messages.getString("framework.validator.found", "type=" + validatorType.name()));
						this.configManager.getBeanAndValidatorManager().addValidator(validator);
					}
				}

			}

		}
		catch (Exception e) {
			TaintLogger.i().getLogger().warn(Messages.getString("framework.handler.exception", e.toString() + Messages.getTraceFromException(e)));
		}

	}


}
