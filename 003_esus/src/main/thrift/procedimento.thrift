// Ficha de procedimentos (FP): the citizens read by the selective reprocessing.
namespace java br.gov.bradebex.esus.cds.transport.generated.thrift.procedimento

struct FichaProcedimentoChildThrift {
	1: optional string cnsCidadao;
	2: optional string cpfCidadao;
}

struct FichaProcedimentoMasterThrift {
	1: optional list<FichaProcedimentoChildThrift> atendProcedimentos;
}
