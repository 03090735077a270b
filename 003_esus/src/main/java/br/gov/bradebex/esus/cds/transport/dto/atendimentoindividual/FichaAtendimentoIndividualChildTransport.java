package br.gov.bradebex.esus.cds.transport.dto.atendimentoindividual;

import br.gov.bradebex.esus.cds.transport.dto.common.IvcfTransport;
import br.gov.bradebex.esus.cds.transport.dto.common.ProblemaCondicaoTransport;

import java.util.Date;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * One atendimento of a FAI; the cidadão is identified by cns or cpfCidadao.
 */
@Getter
@Setter
public class FichaAtendimentoIndividualChildTransport {

	private String cns;

	private String cpfCidadao;

	private Long turno;

	private Date dataHoraFinalAtendimento;

	private Long tipoParticipacaoCidadao;

	private Double peso;

	private Double altura;

	/**
	 * Boxed, so an unmeasured pressure stays null rather than zero.
	 */
	private Short pressaoSistolica;

	private Short pressaoDiastolica;

	private Date dum;

	private Integer idadeGestacional;

	private Boolean vacinaEmDia;

	private List<ProblemaCondicaoTransport> problemasCondicoes;

	/** Códigos dos exames (procedimentos) solicitados e avaliados no atendimento. */
	private List<String> examesSolicitados;

	private List<String> examesAvaliados;

	/**
	 * Exames with a result; ResultadoExameTransport decides which result field applies.
	 */
	private List<ResultadoExameTransport> resultadosExames;

	/** Códigos CATMAT dos medicamentos prescritos. */
	private List<String> medicamentos;

	/** Códigos das especialidades para as quais o cidadão foi encaminhado. */
	private List<String> encaminhamentos;

	/** Códigos das ofertas de cuidado integrado (OCI) solicitadas. */
	private List<String> solicitacoesOci;

	private IvcfTransport ivcf;
}
