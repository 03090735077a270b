/*
 * Keeps a catalog, per transport record type, of the fact tables that record type feeds. Each
 * entry records a table and its UUID column, and many entries also record a sequence column, a
 * citizen reference column and CNS and CPF columns. The constructor fills the catalog once, and
 * allTableUuidFicha and allLookupCidadao read it for callers. During container startup,
 * postProcessBeanFactory also walks it and registers one relookup bean per sequence/citizen column
 * pair. createAtualiazacaoReferenciaCidadaoPecStep then builds a flow whose steps refer to those
 * beans by the names beanName produces, so the catalog and the flow have to be kept in step when
 * tables are added or removed.
 */
package br.gov.alnovex.report.business.impl.etl.service;

import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatAtdIndEncaminhamentos.tbFatAtdIndEncaminhamentos;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatAtdIndExames.tbFatAtdIndExames;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatAtdIndMedicamentos.tbFatAtdIndMedicamentos;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatAtdIndProblemas.tbFatAtdIndProblemas;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatAtdIndProcedimentos.tbFatAtdIndProcedimentos;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatAtendDomProbCond.tbFatAtendDomProbCond;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatAtendDomProced.tbFatAtendDomProced;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatAtendOdontoEncaminham.tbFatAtendOdontoEncaminham;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatAtendOdontoExames.tbFatAtendOdontoExames;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatAtendOdontoMedicament.tbFatAtendOdontoMedicament;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatAtendOdontoProblemas.tbFatAtendOdontoProblemas;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatAtendOdontoProced.tbFatAtendOdontoProced;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatAtendimentoDomiciliar.tbFatAtendimentoDomiciliar;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatAtendimentoIndividual.tbFatAtendimentoIndividual;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatAtendimentoOdonto.tbFatAtendimentoOdonto;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatAtividadeColetiva.tbFatAtividadeColetiva;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatAtvddColetivaExt.tbFatAtvddColetivaExt;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatAtvddColetivaInt.tbFatAtvddColetivaInt;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatAtvddColetivaPart.tbFatAtvddColetivaPart;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatAtvddColetivaPropart.tbFatAtvddColetivaPropart;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatAvaliacaoElegibilidade.tbFatAvaliacaoElegibilidade;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatCadDomFamilia.tbFatCadDomFamilia;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatCadDomiciliar.tbFatCadDomiciliar;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatCadIndividual.tbFatCadIndividual;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatCidadao.tbFatCidadao;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatComplementar.tbFatComplementar;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatCuidadoCompartilhado.tbFatCuidadoCompartilhado;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatIvcf.tbFatIvcf;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatMarcaConsumoAlimnt.tbFatMarcaConsumoAlimnt;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatProblemaCondicao.tbFatProblemaCondicao;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatProcedAtend.tbFatProcedAtend;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatProcedAtendProced.tbFatProcedAtendProced;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatProcedimento.tbFatProcedimento;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatSolicitacaoOci.tbFatSolicitacaoOci;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatVacinacao.tbFatVacinacao;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatVacinacaoVacina.tbFatVacinacaoVacina;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatVisitaDomiciliar.tbFatVisitaDomiciliar;
import static br.gov.bradebex.esus.transport.model.res.enums.TipoDadoTranspEnum.CDS_CADASTRO_DOMICILIAR;
import static br.gov.bradebex.esus.transport.model.res.enums.TipoDadoTranspEnum.CDS_CADASTRO_INDIVIDUAL;
import static br.gov.bradebex.esus.transport.model.res.enums.TipoDadoTranspEnum.CDS_FICHA_ATENDIMENTO_DOMICILIAR;
import static br.gov.bradebex.esus.transport.model.res.enums.TipoDadoTranspEnum.CDS_FICHA_ATENDIMENTO_INDIVIDUAL;
import static br.gov.bradebex.esus.transport.model.res.enums.TipoDadoTranspEnum.CDS_FICHA_ATENDIMENTO_ODONTOLOGICO;
import static br.gov.bradebex.esus.transport.model.res.enums.TipoDadoTranspEnum.CDS_FICHA_ATIVIDADE_COLETIVA;
import static br.gov.bradebex.esus.transport.model.res.enums.TipoDadoTranspEnum.CDS_FICHA_AVALIACAO_ELEGIBILIDADE;
import static br.gov.bradebex.esus.transport.model.res.enums.TipoDadoTranspEnum.CDS_FICHA_CONSUMO_ALIMENTAR;
import static br.gov.bradebex.esus.transport.model.res.enums.TipoDadoTranspEnum.CDS_FICHA_PROCEDIMENTOS;
import static br.gov.bradebex.esus.transport.model.res.enums.TipoDadoTranspEnum.CDS_FICHA_VACINACAO;
import static br.gov.bradebex.esus.transport.model.res.enums.TipoDadoTranspEnum.CDS_FICHA_VISITA_DOMICILIAR;
import static br.gov.bradebex.esus.transport.model.res.enums.TipoDadoTranspEnum.CDS_FICHA_ZIKA;
import static br.gov.bradebex.esus.transport.model.res.enums.TipoDadoTranspEnum.ESUS_PEC_ATENDIMENTO;
import static br.gov.bradebex.esus.transport.model.res.enums.TipoDadoTranspEnum.ESUS_PEC_CUIDADO_COMPARTILHADO;
import static java.util.stream.Collectors.toList;
import static java.util.stream.Collectors.toMap;
import static org.springframework.beans.factory.support.BeanDefinitionBuilder.genericBeanDefinition;

import br.gov.alnovex.report.business.impl.etl.core.FlowBuilder;
import br.gov.alnovex.report.business.impl.etl.stages.grupocidadao.AbstractRelookupDimensaoCidadaoGrupo;
import br.gov.alnovex.report.business.impl.etl.stages.grupocidadao.RelookupDimCidadaoGrupoFatCadIndividualCoDimCidadaoGrupo;
import br.gov.alnovex.report.business.impl.processamento.RelatorioFatoTableDTO;
import br.gov.alnovex.report.common.api.processamento.Step;
import br.gov.bradebex.esus.transport.model.res.enums.TipoDadoTranspEnum;

import com.querydsl.core.types.dsl.NumberPath;
import com.querydsl.core.types.dsl.StringPath;
import com.querydsl.sql.RelationalPath;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.core.PriorityOrdered;
import org.springframework.stereotype.Component;

/**
 * As a BeanFactoryPostProcessor, this component is called by Spring after bean definitions are
 * loaded but before ordinary beans are instantiated. That is what lets it add bean definitions of
 * its own.
 */
@SuppressWarnings("rawtypes")
@Component
public class RelatorioFatoTableService implements BeanFactoryPostProcessor, PriorityOrdered {

	/**
	 * Catalog keyed by record type. The constructor gives every enum constant its own mutable
	 * list, so get never returns null for a non-null key. Lists may hold the same table more than
	 * once. This happens across types, as tbFatIvcf sits in five source lists. It also happens
	 * within a type, as tbFatAvaliacaoElegibilidade and tbFatComplementar each appear twice with
	 * different citizen columns. Every reader below has to tolerate these repeats.
	 */
	Map<TipoDadoTranspEnum, List<RelatorioFatoTableDTO>> tables = new EnumMap<>(TipoDadoTranspEnum.class);
	
	/**
	 * Fills the catalog eagerly. postProcessBeanFactory reads the map with no other initialisation
	 * step, so every entry must be in place when construction ends.
	 */
	public RelatorioFatoTableService() {
		// Seeding every constant first lets the lines below call tables.get(...).add without null
		// checks. It also means any constant not filled below maps to an empty list rather than
		// being absent.
		Arrays.stream(TipoDadoTranspEnum.values()).forEach(tipoDado -> tables.put(tipoDado, new ArrayList<>()));
	    List<RelatorioFatoTableDTO> dtos = tables.get(CDS_CADASTRO_INDIVIDUAL);
	    // Six-argument entries pass, in this order, the table, a sequence column, a citizen
	    // reference column, CNS and CPF columns, and the UUID column. Keep that positional order
	    // when adding tables, since postProcessBeanFactory later builds bean names from the DTO's
	    // sequence and citizen-group columns.
	    dtos.add(new RelatorioFatoTableDTO(tbFatCadIndividual, tbFatCadIndividual.coSeqFatCadIndividual, tbFatCadIndividual.coFatCidadaoPecResponsvl, tbFatCadIndividual.nuCnsResponsavel, tbFatCadIndividual.nuCpfResponsavel, tbFatCadIndividual.nuUuidFicha));
	    // Two-argument entries give only the table and its UUID column. They still contribute a
	    // key to allTableUuidFicha.
	    dtos.add(new RelatorioFatoTableDTO(tbFatCidadao, tbFatCidadao.nuUuidFicha));
	    dtos = tables.get(CDS_CADASTRO_DOMICILIAR);
	    dtos.add(new RelatorioFatoTableDTO(tbFatCadDomFamilia, tbFatCadDomFamilia.coSeqFatCadDomFamilia, tbFatCadDomFamilia.coFatCidadaoPec, tbFatCadDomFamilia.nuCnsResponsavel, tbFatCadDomFamilia.nuCpfResponsavel, tbFatCadDomFamilia.nuUuidFicha));
	    dtos.add(new RelatorioFatoTableDTO(tbFatCadDomiciliar, tbFatCadDomiciliar.nuUuidFicha));
	    dtos = tables.get(CDS_FICHA_ATENDIMENTO_INDIVIDUAL);
	    dtos.add(new RelatorioFatoTableDTO(tbFatAtdIndMedicamentos, tbFatAtdIndMedicamentos.coSeqFatAtdIndMedicam, tbFatAtdIndMedicamentos.coFatCidadaoPec, tbFatAtdIndMedicamentos.nuCnsCidadao, tbFatAtdIndMedicamentos.nuCpfCidadao, tbFatAtdIndMedicamentos.nuUuidFicha));
	    dtos.add(new RelatorioFatoTableDTO(tbFatAtdIndEncaminhamentos, tbFatAtdIndEncaminhamentos.coSeqFatAtdIndEncaminham, tbFatAtdIndEncaminhamentos.coFatCidadaoPec, tbFatAtdIndEncaminhamentos.nuCnsCidadao, tbFatAtdIndEncaminhamentos.nuCpfCidadao, tbFatAtdIndEncaminhamentos.nuUuidFicha));
	    dtos.add(new RelatorioFatoTableDTO(tbFatAtdIndExames, tbFatAtdIndExames.coSeqFatAtdIndExames, tbFatAtdIndExames.coFatCidadaoPec, tbFatAtdIndExames.nuCnsCidadao, tbFatAtdIndExames.nuCpfCidadao, tbFatAtdIndExames.nuUuidFicha));
	    dtos.add(new RelatorioFatoTableDTO(tbFatAtdIndProcedimentos, tbFatAtdIndProcedimentos.coSeqFatAtendIndProced, tbFatAtdIndProcedimentos.coFatCidadaoPec, tbFatAtdIndProcedimentos.nuCns, tbFatAtdIndProcedimentos.nuCpfCidadao, tbFatAtdIndProcedimentos.nuUuidFicha));
	    dtos.add(new RelatorioFatoTableDTO(tbFatAtdIndProblemas, tbFatAtdIndProblemas.coSeqFatAtendIndProblemas, tbFatAtdIndProblemas.coFatCidadaoPec, tbFatAtdIndProblemas.nuCns, tbFatAtdIndProblemas.nuCpfCidadao, tbFatAtdIndProblemas.nuUuidFicha));
	    // The same tbFatProblemaCondicao entry is repeated under the dental and home-care types
	    // with identical columns. The merge in allTableUuidFicha and the name set in
	    // postProcessBeanFactory both collapse these copies to one.
	    dtos.add(new RelatorioFatoTableDTO(tbFatProblemaCondicao, tbFatProblemaCondicao.coSeqFatProblemaCondicao, tbFatProblemaCondicao.coFatCidadaoPec, tbFatProblemaCondicao.nuCns, tbFatProblemaCondicao.nuCpfCidadao, tbFatProblemaCondicao.nuUuidFicha));
	    dtos.add(new RelatorioFatoTableDTO(tbFatAtendimentoIndividual, tbFatAtendimentoIndividual.coSeqFatAtdInd, tbFatAtendimentoIndividual.coFatCidadaoPec, tbFatAtendimentoIndividual.nuCns, tbFatAtendimentoIndividual.nuCpfCidadao, tbFatAtendimentoIndividual.nuUuidFicha));
	    // tbFatIvcf and tbFatSolicitacaoOci are shared with other record types in the same way.
	    // tbFatIvcf is listed under five types and tbFatSolicitacaoOci under two.
	    dtos.add(new RelatorioFatoTableDTO(tbFatIvcf, tbFatIvcf.coSeqFatIvcf, tbFatIvcf.coFatCidadaoPec, tbFatIvcf.nuCnsCidadao, tbFatIvcf.nuCpfCidadao, tbFatIvcf.nuUuidFicha));
	    dtos.add(new RelatorioFatoTableDTO(tbFatSolicitacaoOci, tbFatSolicitacaoOci.coSeqFatOci, tbFatSolicitacaoOci.coFatCidadaoPec, tbFatSolicitacaoOci.nuCnsCidadao, tbFatSolicitacaoOci.nuCpfCidadao, tbFatSolicitacaoOci.nuUuidFicha));
	    dtos = tables.get(CDS_FICHA_ATENDIMENTO_ODONTOLOGICO);
	    dtos.add(new RelatorioFatoTableDTO(tbFatAtendOdontoMedicament, tbFatAtendOdontoMedicament.coSeqFatAtdOdoMedicam, tbFatAtendOdontoMedicament.coFatCidadaoPec, tbFatAtendOdontoMedicament.nuCnsCidadao, tbFatAtendOdontoMedicament.nuCpfCidadao, tbFatAtendOdontoMedicament.nuUuidFicha));
	    dtos.add(new RelatorioFatoTableDTO(tbFatAtendOdontoEncaminham, tbFatAtendOdontoEncaminham.coSeqFatAtdOdoEncaminham, tbFatAtendOdontoEncaminham.coFatCidadaoPec, tbFatAtendOdontoEncaminham.nuCnsCidadao, tbFatAtendOdontoEncaminham.nuCpfCidadao, tbFatAtendOdontoEncaminham.nuUuidFicha));
	    dtos.add(new RelatorioFatoTableDTO(tbFatAtendOdontoExames, tbFatAtendOdontoExames.coSeqFatAtdOdoExames, tbFatAtendOdontoExames.coFatCidadaoPec, tbFatAtendOdontoExames.nuCnsCidadao, tbFatAtendOdontoExames.nuCpfCidadao, tbFatAtendOdontoExames.nuUuidFicha));
	    dtos.add(new RelatorioFatoTableDTO(tbFatAtendOdontoProblemas, tbFatAtendOdontoProblemas.coSeqFatAtndOdontoProbl, tbFatAtendOdontoProblemas.coFatCidadaoPec, tbFatAtendOdontoProblemas.nuCns, tbFatAtendOdontoProblemas.nuCpfCidadao, tbFatAtendOdontoProblemas.nuUuidFicha));
	    dtos.add(new RelatorioFatoTableDTO(tbFatProblemaCondicao, tbFatProblemaCondicao.coSeqFatProblemaCondicao, tbFatProblemaCondicao.coFatCidadaoPec, tbFatProblemaCondicao.nuCns, tbFatProblemaCondicao.nuCpfCidadao, tbFatProblemaCondicao.nuUuidFicha));
	    dtos.add(new RelatorioFatoTableDTO(tbFatAtendOdontoProced, tbFatAtendOdontoProced.coSeqFatAtendOdontoProced, tbFatAtendOdontoProced.coFatCidadaoPec, tbFatAtendOdontoProced.nuCns, tbFatAtendOdontoProced.nuCpfCidadao, tbFatAtendOdontoProced.nuUuidFicha));
	    dtos.add(new RelatorioFatoTableDTO(tbFatAtendimentoOdonto, tbFatAtendimentoOdonto.coSeqFatAtdOdnt, tbFatAtendimentoOdonto.coFatCidadaoPec, tbFatAtendimentoOdonto.nuCns, tbFatAtendimentoOdonto.nuCpfCidadao, tbFatAtendimentoOdonto.nuUuidFicha));
	    dtos.add(new RelatorioFatoTableDTO(tbFatIvcf, tbFatIvcf.coSeqFatIvcf, tbFatIvcf.coFatCidadaoPec, tbFatIvcf.nuCnsCidadao, tbFatIvcf.nuCpfCidadao, tbFatIvcf.nuUuidFicha));
	    dtos.add(new RelatorioFatoTableDTO(tbFatSolicitacaoOci, tbFatSolicitacaoOci.coSeqFatOci, tbFatSolicitacaoOci.coFatCidadaoPec, tbFatSolicitacaoOci.nuCnsCidadao, tbFatSolicitacaoOci.nuCpfCidadao, tbFatSolicitacaoOci.nuUuidFicha));
	    dtos = tables.get(CDS_FICHA_ATIVIDADE_COLETIVA);
	    // For collective activities, only the participant table carries sequence and citizen
	    // columns; the four tables that follow are registered by UUID alone.
	    dtos.add(new RelatorioFatoTableDTO(tbFatAtvddColetivaPart, tbFatAtvddColetivaPart.coSeqFatAtvddCltvPart, tbFatAtvddColetivaPart.coFatCidadaoPec, tbFatAtvddColetivaPart.nuParticipanteCns, tbFatAtvddColetivaPart.nuCpfParticipante, tbFatAtvddColetivaPart.nuUuidFicha));
	    dtos.add(new RelatorioFatoTableDTO(tbFatAtvddColetivaExt, tbFatAtvddColetivaExt.nuUuidFicha));
	    dtos.add(new RelatorioFatoTableDTO(tbFatAtvddColetivaInt, tbFatAtvddColetivaInt.nuUuidFicha));
	    dtos.add(new RelatorioFatoTableDTO(tbFatAtvddColetivaPropart, tbFatAtvddColetivaPropart.nuUuidFicha));
	    dtos.add(new RelatorioFatoTableDTO(tbFatAtividadeColetiva, tbFatAtividadeColetiva.nuUuidFicha));
	    dtos = tables.get(CDS_FICHA_PROCEDIMENTOS);
	    dtos.add(new RelatorioFatoTableDTO(tbFatProcedimento, tbFatProcedimento.nuUuidFicha));
	    dtos.add(new RelatorioFatoTableDTO(tbFatProcedAtendProced, tbFatProcedAtendProced.coSeqFatProcedAtendProced, tbFatProcedAtendProced.coFatCidadaoPec, tbFatProcedAtendProced.nuCns, tbFatProcedAtendProced.nuCpfCidadao, tbFatProcedAtendProced.nuUuidFicha));
	    dtos.add(new RelatorioFatoTableDTO(tbFatProcedAtend, tbFatProcedAtend.coSeqFatProcedAtend, tbFatProcedAtend.coFatCidadaoPec, tbFatProcedAtend.nuCns, tbFatProcedAtend.nuCpfCidadao, tbFatProcedAtend.nuUuidFicha));
	    dtos.add(new RelatorioFatoTableDTO(tbFatIvcf, tbFatIvcf.coSeqFatIvcf, tbFatIvcf.coFatCidadaoPec, tbFatIvcf.nuCnsCidadao, tbFatIvcf.nuCpfCidadao, tbFatIvcf.nuUuidFicha));
	    dtos = tables.get(CDS_FICHA_VISITA_DOMICILIAR);
	    dtos.add(new RelatorioFatoTableDTO(tbFatVisitaDomiciliar, tbFatVisitaDomiciliar.coSeqFatVisitaDomiciliar, tbFatVisitaDomiciliar.coFatCidadaoPec, tbFatVisitaDomiciliar.nuCns, tbFatVisitaDomiciliar.nuCpfCidadao, tbFatVisitaDomiciliar.nuUuidFicha));
	    dtos.add(new RelatorioFatoTableDTO(tbFatIvcf, tbFatIvcf.coSeqFatIvcf, tbFatIvcf.coFatCidadaoPec, tbFatIvcf.nuCnsCidadao, tbFatIvcf.nuCpfCidadao, tbFatIvcf.nuUuidFicha));
	    dtos = tables.get(CDS_FICHA_ATENDIMENTO_DOMICILIAR);
	    dtos.add(new RelatorioFatoTableDTO(tbFatAtendDomProced, tbFatAtendDomProced.nuUuidFicha));
	    dtos.add(new RelatorioFatoTableDTO(tbFatAtendDomProbCond, tbFatAtendDomProbCond.nuUuidFicha));
	    dtos.add(new RelatorioFatoTableDTO(tbFatProblemaCondicao, tbFatProblemaCondicao.coSeqFatProblemaCondicao, tbFatProblemaCondicao.coFatCidadaoPec, tbFatProblemaCondicao.nuCns, tbFatProblemaCondicao.nuCpfCidadao, tbFatProblemaCondicao.nuUuidFicha));
	    dtos.add(new RelatorioFatoTableDTO(tbFatAtendimentoDomiciliar, tbFatAtendimentoDomiciliar.coSeqFatAtendDomiciliar, tbFatAtendimentoDomiciliar.coFatCidadaoPec, tbFatAtendimentoDomiciliar.nuCns, tbFatAtendimentoDomiciliar.nuCpfCidadao, tbFatAtendimentoDomiciliar.nuUuidFicha));
	    dtos.add(new RelatorioFatoTableDTO(tbFatIvcf, tbFatIvcf.coSeqFatIvcf, tbFatIvcf.coFatCidadaoPec, tbFatIvcf.nuCnsCidadao, tbFatIvcf.nuCpfCidadao, tbFatIvcf.nuUuidFicha));
	    dtos = tables.get(CDS_FICHA_AVALIACAO_ELEGIBILIDADE);
	    // Same table twice, once with the caregiver columns and once with the citizen columns. The
	    // sequence column is shared but the citizen column differs, so beanName gives two distinct
	    // names. That is why the FAE sub-flow in createAtualiazacaoReferenciaCidadaoPecStep has
	    // two steps.
	    dtos.add(new RelatorioFatoTableDTO(tbFatAvaliacaoElegibilidade, tbFatAvaliacaoElegibilidade.coSeqFatAvaliacaoElegibldd, tbFatAvaliacaoElegibilidade.coFatCidadaoPecCuidador, tbFatAvaliacaoElegibilidade.nuCnsCuidador, tbFatAvaliacaoElegibilidade.nuCpfCuidador, tbFatAvaliacaoElegibilidade.nuUuidFicha));
	    dtos.add(new RelatorioFatoTableDTO(tbFatAvaliacaoElegibilidade, tbFatAvaliacaoElegibilidade.coSeqFatAvaliacaoElegibldd, tbFatAvaliacaoElegibilidade.coFatCidadaoPec, tbFatAvaliacaoElegibilidade.nuCns, tbFatAvaliacaoElegibilidade.nuCpfCidadao, tbFatAvaliacaoElegibilidade.nuUuidFicha));
	    dtos = tables.get(CDS_FICHA_CONSUMO_ALIMENTAR);
	    dtos.add(new RelatorioFatoTableDTO(tbFatMarcaConsumoAlimnt, tbFatMarcaConsumoAlimnt.coSeqFatMarcaConAlmnt, tbFatMarcaConsumoAlimnt.coFatCidadaoPec, tbFatMarcaConsumoAlimnt.nuCns, tbFatMarcaConsumoAlimnt.nuCpfCidadao, tbFatMarcaConsumoAlimnt.nuUuidFicha));
	    dtos = tables.get(CDS_FICHA_ZIKA);
	    // As with the eligibility table, tbFatComplementar is listed once for the citizen columns
	    // and once for the responsible-person columns. The FCZM sub-flow has a step for each.
	    dtos.add(new RelatorioFatoTableDTO(tbFatComplementar, tbFatComplementar.coSeqFatComplementar, tbFatComplementar.coFatCidadaoPec, tbFatComplementar.nuCns, tbFatComplementar.nuCpfCidadao, tbFatComplementar.nuUuidFicha));
	    dtos.add(new RelatorioFatoTableDTO(tbFatComplementar, tbFatComplementar.coSeqFatComplementar, tbFatComplementar.coFatCidadaoPecResponsvl, tbFatComplementar.nuCnsResponsavel, tbFatComplementar.nuCpfResponsavel, tbFatComplementar.nuUuidFicha));
	    dtos = tables.get(CDS_FICHA_VACINACAO);
	    dtos.add(new RelatorioFatoTableDTO(tbFatVacinacaoVacina, tbFatVacinacaoVacina.nuUuidFicha));
	    dtos.add(new RelatorioFatoTableDTO(tbFatVacinacao, tbFatVacinacao.coSeqFatVacinacao, tbFatVacinacao.coFatCidadaoPec, tbFatVacinacao.nuCns, tbFatVacinacao.nuCpfCidadao, tbFatVacinacao.nuUuidFicha));
	    dtos = tables.get(ESUS_PEC_CUIDADO_COMPARTILHADO);
	    // This table's UUID column is nuUuidEvolucao, so that is the column allTableUuidFicha
	    // returns for tbFatCuidadoCompartilhado.
	    dtos.add(new RelatorioFatoTableDTO(tbFatCuidadoCompartilhado, tbFatCuidadoCompartilhado.coSeqFatCuidadoCompartilhd, tbFatCuidadoCompartilhado.coFatCidadaoPec, tbFatCuidadoCompartilhado.nuCnsCidadao, tbFatCuidadoCompartilhado.nuCpfCidadao, tbFatCuidadoCompartilhado.nuUuidEvolucao));

	    // ESUS_PEC_ATENDIMENTO aggregates the tables of the other record types
	    dtos = tables.get(ESUS_PEC_ATENDIMENTO);
	    // addAll copies the source lists as they stand at this moment, so this block must stay
	    // after every other list is filled. Entries added to a source list later would not appear
	    // here. CDS_CADASTRO_INDIVIDUAL, CDS_CADASTRO_DOMICILIAR, CDS_FICHA_ATIVIDADE_COLETIVA and
	    // CDS_FICHA_VISITA_DOMICILIAR are not copied. The result has 35 entries, with repeats such
	    // as tbFatIvcf four times.
	    dtos.addAll(tables.get(CDS_FICHA_ATENDIMENTO_INDIVIDUAL));
	    dtos.addAll(tables.get(CDS_FICHA_PROCEDIMENTOS));
	    dtos.addAll(tables.get(CDS_FICHA_ATENDIMENTO_ODONTOLOGICO));
	    dtos.addAll(tables.get(CDS_FICHA_ATENDIMENTO_DOMICILIAR));
	    dtos.addAll(tables.get(CDS_FICHA_AVALIACAO_ELEGIBILIDADE));
	    dtos.addAll(tables.get(CDS_FICHA_ZIKA));
	    dtos.addAll(tables.get(CDS_FICHA_VACINACAO));
	    dtos.addAll(tables.get(CDS_FICHA_CONSUMO_ALIMENTAR));
	    dtos.addAll(tables.get(ESUS_PEC_CUIDADO_COMPARTILHADO));
	}
	
	/**
	 * Returns table → UUID column for one record type. The merge function keeps the first path
	 * seen, because a list can name the same table more than once, and toMap without a merge would
	 * throw IllegalStateException on the repeat. For ESUS_PEC_ATENDIMENTO, the 35 aggregated
	 * entries collapse to 27 keys. tbFatIvcf's four copies become one and tbFatProblemaCondicao's
	 * three become one. The pairs for tbFatSolicitacaoOci, tbFatAvaliacaoElegibilidade and
	 * tbFatComplementar also become one each. A type with an empty list gives an empty map, and
	 * the map's iteration order is not guaranteed.
	 */
	public Map<RelationalPath<?>, StringPath> allTableUuidFicha(TipoDadoTranspEnum tipoDadoTransp) {
		// EnumMap.get(null) returns null, so passing a null type ends in a NullPointerException on
		// stream().
		return tables.get(tipoDadoTransp)
						.stream()
						.collect(toMap(RelatorioFatoTableDTO::getTable, RelatorioFatoTableDTO::getNuUuidFicha, (stringPath, stringPath2) -> stringPath));
	}

	/**
	 * Flattens every type's list except ESUS_PEC_ATENDIMENTO, whose entries are only copies and
	 * would otherwise appear twice. It keeps only DTOs that carry a citizen-group column. The
	 * result can still repeat a table listed under several types, such as tbFatIvcf. Entries come
	 * in EnumMap iteration order, which is the enum's declaration order.
	 */
	public List<RelatorioFatoTableDTO>  allLookupCidadao() {
		return tables.entrySet().stream()
				.filter(e -> !e.getKey().equals(ESUS_PEC_ATENDIMENTO))
				.map(Map.Entry::getValue)
				.flatMap(Collection::stream)
				.filter(dto -> Objects.nonNull(dto.getColumnCoDimCidadaoGrupo()))
		.collect(toList());
	}

	/**
	 * Builds the flow that refreshes citizen references, with one process per fact table and
	 * citizen column. Each name passed to process comes from beanName with the same
	 * sequence/citizen pair that a catalog entry supplies to postProcessBeanFactory, so it names a
	 * bean registered there. A pair added here without a matching catalog entry that has a
	 * citizen-group column would name no bean registered by this class. tbFatProblemaCondicao is
	 * catalogued under three types but gets a single process. FAE, FCI and FCZM are nested
	 * sub-flows because those tables have two citizen columns. In FCI, the first sub-step uses a
	 * dedicated class rather than a generated name.
	 */
	public Step createAtualiazacaoReferenciaCidadaoPecStep(String description) {
		return FlowBuilder.create(description)
				.process("FAD", beanName(tbFatAtendimentoDomiciliar.coSeqFatAtendDomiciliar, tbFatAtendimentoDomiciliar.coFatCidadaoPec))
				.process("FAI", beanName(tbFatAtendimentoIndividual.coSeqFatAtdInd, tbFatAtendimentoIndividual.coFatCidadaoPec))
				.process("Procedimentos da FAI", beanName(tbFatAtdIndProcedimentos.coSeqFatAtendIndProced, tbFatAtdIndProcedimentos.coFatCidadaoPec))
				.process("Problemas da FAI", beanName(tbFatAtdIndProblemas.coSeqFatAtendIndProblemas, tbFatAtdIndProblemas.coFatCidadaoPec))
				.process("Medicamentos da FAI", beanName(tbFatAtdIndMedicamentos.coSeqFatAtdIndMedicam, tbFatAtdIndMedicamentos.coFatCidadaoPec))
				.process("Encaminhamentos da FAI", beanName(tbFatAtdIndEncaminhamentos.coSeqFatAtdIndEncaminham, tbFatAtdIndEncaminhamentos.coFatCidadaoPec))
				.process("Exames da FAI", beanName(tbFatAtdIndExames.coSeqFatAtdIndExames, tbFatAtdIndExames.coFatCidadaoPec))

				.process("FAO", beanName(tbFatAtendimentoOdonto.coSeqFatAtdOdnt, tbFatAtendimentoOdonto.coFatCidadaoPec))
				.process("Problemas e condições FAO", beanName(tbFatAtendOdontoProblemas.coSeqFatAtndOdontoProbl, tbFatAtendOdontoProblemas.coFatCidadaoPec))
				.process("Procedimento FAO", beanName(tbFatAtendOdontoProced.coSeqFatAtendOdontoProced, tbFatAtendOdontoProced.coFatCidadaoPec))
				.process("Medicamentos FAO", beanName(tbFatAtendOdontoMedicament.coSeqFatAtdOdoMedicam, tbFatAtendOdontoMedicament.coFatCidadaoPec))
				.process("Encaminhamentos FAO", beanName(tbFatAtendOdontoEncaminham.coSeqFatAtdOdoEncaminham, tbFatAtendOdontoEncaminham.coFatCidadaoPec))
				.process("Exames FAO", beanName(tbFatAtendOdontoExames.coSeqFatAtdOdoExames, tbFatAtendOdontoExames.coFatCidadaoPec))
				
				.process("Problemas unificados das três fontes", beanName(tbFatProblemaCondicao.coSeqFatProblemaCondicao, tbFatProblemaCondicao.coFatCidadaoPec))

				.process("Participantes FAC", beanName(tbFatAtvddColetivaPart.coSeqFatAtvddCltvPart, tbFatAtvddColetivaPart.coFatCidadaoPec))

				.step(FlowBuilder.create("FAE")
						.process("CNS/CPF", beanName(tbFatAvaliacaoElegibilidade.coSeqFatAvaliacaoElegibldd, tbFatAvaliacaoElegibilidade.coFatCidadaoPec))
						.process("CNS/CPF Cuidador", beanName(tbFatAvaliacaoElegibilidade.coSeqFatAvaliacaoElegibldd, tbFatAvaliacaoElegibilidade.coFatCidadaoPecCuidador)).build())

				.process("CNS/CPF do responsável da família FCD", beanName(tbFatCadDomFamilia.coSeqFatCadDomFamilia, tbFatCadDomFamilia.coFatCidadaoPec))

				.step(FlowBuilder.create("FCI")
						.process("CNS/CPF", RelookupDimCidadaoGrupoFatCadIndividualCoDimCidadaoGrupo.class)
						.process("CNS/CPF do responsável", beanName(tbFatCadIndividual.coSeqFatCadIndividual, tbFatCadIndividual.coFatCidadaoPecResponsvl)).build())

				.step(FlowBuilder.create("FCZM")
						.process("CNS/CPF", beanName(tbFatComplementar.coSeqFatComplementar, tbFatComplementar.coFatCidadaoPec))
						.process("CNS/CPF do responsável", beanName(tbFatComplementar.coSeqFatComplementar, tbFatComplementar.coFatCidadaoPecResponsvl)).build())

				.process("MCA", beanName(tbFatMarcaConsumoAlimnt.coSeqFatMarcaConAlmnt, tbFatMarcaConsumoAlimnt.coFatCidadaoPec))

				.process("FP", beanName(tbFatProcedAtend.coSeqFatProcedAtend, tbFatProcedAtend.coFatCidadaoPec))
				.process("Procedimentos FP", beanName(tbFatProcedAtendProced.coSeqFatProcedAtendProced, tbFatProcedAtendProced.coFatCidadaoPec))

				.process("FV", beanName(tbFatVacinacao.coSeqFatVacinacao, tbFatVacinacao.coFatCidadaoPec))
				.process("FVD", beanName(tbFatVisitaDomiciliar.coSeqFatVisitaDomiciliar, tbFatVisitaDomiciliar.coFatCidadaoPec))

				.process("Cuidado compartilhado", beanName(tbFatCuidadoCompartilhado.coSeqFatCuidadoCompartilhd, tbFatCuidadoCompartilhado.coFatCidadaoPec))

				.process("IVCF", beanName(tbFatIvcf.coSeqFatIvcf, tbFatIvcf.coFatCidadaoPec))
				.process("Solicitação OCI", beanName(tbFatSolicitacaoOci.coSeqFatOci, tbFatSolicitacaoOci.coFatCidadaoPec))
				.build();
	}
	
	/**
	 * Shared by registration and by the flow builder, so changing the format changes both sides
	 * together. Two pairs with the same sequence column but different citizen columns, as in FAE,
	 * get different names.
	 */
	private static String beanName(NumberPath<Long> coSeq, NumberPath<Long> cidadaoPath){
		// The names are concatenated with no separator. If the metadata names were coSeqFatIvcf
		// and coFatCidadaoPec, the result would be coSeqFatIvcfcoFatCidadaoPec.
		return coSeq.getMetadata().getName() + cidadaoPath.getMetadata().getName();
	}

	// Registers one relookup bean per distinct (sequence column, citizen column) pair
	@Override
	public void postProcessBeanFactory(ConfigurableListableBeanFactory beanFactory) throws BeansException {
		// Names registered so far in this pass. The catalog repeats identical table and column
		// combinations under several types, such as tbFatIvcf under five and tbFatProblemaCondicao
		// under three, so only the first DTO for a given name is registered.
		Set<String> beansCriados = new HashSet<>();
		// The cast needs the factory to also be a registry, as Spring's DefaultListableBeanFactory
		// is; any other factory would throw ClassCastException here.
		BeanDefinitionRegistry reg = (BeanDefinitionRegistry) beanFactory;
		// Uses the same filters as allLookupCidadao. ESUS_PEC_ATENDIMENTO is skipped because its
		// list only copies other types, and DTOs without a citizen-group column get no bean.
		tables.entrySet().stream()
				.filter(e -> !e.getKey().equals(ESUS_PEC_ATENDIMENTO))
				.map(Map.Entry::getValue)
				.flatMap(Collection::stream)
				.filter(dto -> Objects.nonNull(dto.getColumnCoDimCidadaoGrupo()))
				.forEach(dto -> {
					// The name comes from the DTO's sequence and citizen-group columns. It has to
					// equal what createAtualiazacaoReferenciaCidadaoPecStep computes from the
					// Q-class paths for the same pair.
					final String beanName = beanName(dto.getColumnCoSeqFat(), dto.getColumnCoDimCidadaoGrupo());
					// A plain check-then-add on a local set is enough because the stream is
					// sequential. The repeated DTOs in the catalog are built from identical
					// columns, so skipping them loses nothing.
					if(!beansCriados.contains(beanName)){
						addBean(reg, beanName, dto);
						beansCriados.add(beanName);
					}

				});
	}
	
	/**
	 * Every definition uses the same bean class with the DTO as its single constructor argument.
	 * The DTO is therefore the only thing that distinguishes one registered relookup instance from
	 * another.
	 */
	private void addBean(BeanDefinitionRegistry reg, String beanName, RelatorioFatoTableDTO dto) {
		reg.registerBeanDefinition(
				beanName,
				genericBeanDefinition(AbstractRelookupDimensaoCidadaoGrupo.class)
						.addConstructorArgValue(dto)
						.getBeanDefinition());
	}

	@Override
	public int getOrder() {
		// Integer.MAX_VALUE places this last among PriorityOrdered post-processors. Being
		// PriorityOrdered, it still runs before Ordered and unordered post-processors, so the
		// definitions it registers are already present when those run.
		return Integer.MAX_VALUE;
	}
}
